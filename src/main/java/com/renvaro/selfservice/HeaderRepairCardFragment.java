/*
 * Shows one repair as a header card, filled from the Repair passed in the arguments under REPAIR.
 * Tapping anywhere on the card opens RepairDetailActivity with that same repair.
 */
package com.renvaro.selfservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class HeaderRepairCardFragment extends Fragment {
    public static final String REPAIR = "REPAIR";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // The arguments must hold a Repair under REPAIR; a null repair fails at the first setText
        // below.
        final Repair repair = (Repair) bundle.getSerializable(REPAIR);

        View view = inflater.inflate(R.layout.fragment_header_card, container, false);
        TextView topLine = view.findViewById(R.id.header_card_top_line);
        TextView title = view.findViewById(R.id.header_main_line);
        TextView subTitle = view.findViewById(R.id.header_bottom_line);
        TextView link = view.findViewById(R.id.header_link_line);

        topLine.setText(repair.getCardPrefix());
        title.setText(repair.getCardTitle());
        subTitle.setText(repair.getCardSubtitle());

        link.setText("View progress >");
        link.setTextColor(getResources().getColor(R.color.white));
        link.setBackgroundColor(getResources().getColor(R.color.ftss_repair_card_colour));

        // The listener is on the root view, so the whole card is tappable and not only the link
        // text.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
                // The repair is passed under the same REPAIR key that this fragment reads its own
                // arguments from.
                intent.putExtra(REPAIR, repair);
                startActivity(intent);
            }
        });

        return view;
    }
}
