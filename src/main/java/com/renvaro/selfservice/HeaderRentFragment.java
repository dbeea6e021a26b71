/*
 * Builds the rent header, which shows the balance from the arguments as an amount with an in
 * credit or in debt label. When the invisible form list contains the balance and transactions
 * form, it also shows a link that opens that form in the hosting LaunchScreenActivity.
 */
package com.renvaro.selfservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvaro.business.FormDetails;
import com.renvaro.utilities.EventLog;

import java.util.ArrayList;

public class HeaderRentFragment extends Fragment {
    public static final String CURRENT_BALANCE = "CURRENT_BALANCE";

    private static final String RentInformationForm = "SS_Balance_and_Transactions";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_header_rent, container, false);

        // A missing key gives 0.0 from getDouble, which falls into the zero branch.
        double balance = getArguments().getDouble(CURRENT_BALANCE);

        // A negative balance means credit and is shown as a positive amount: -12.5 becomes "12.50"
        // with the in-credit label. A positive balance is shown as debt. Zero shows "0.00" and
        // hides the label.
        if (balance < 0) {
            ((TextView) view.findViewById(R.id.current_balance)).setText(String.format("%.2f", (balance * -1)));
            ((TextView) view.findViewById(R.id.in_credit_debt)).setText(R.string.header_rent_in_credit);

        } else if (balance > 0) {
            ((TextView) view.findViewById(R.id.current_balance)).setText(String.format("%.2f", (balance)));
            ((TextView) view.findViewById(R.id.in_credit_debt)).setText(R.string.header_rent_in_debt);

        } else {
            ((TextView) view.findViewById(R.id.current_balance)).setText("0.00");
            (view.findViewById(R.id.in_credit_debt)).setVisibility(View.INVISIBLE);
        }

        // See if there is a Rent Information Form available
        try {
            // Forms are taken from the invisible group, which is where the balance form is looked
            // up.
            ArrayList<FormDetails> formList = new ArrayList<>();
            formList.addAll(SelfServiceFormManager.getInstance().getForms("Invisible"));
            for (final FormDetails rentInformationForm : formList) {
                // The name match ignores case, and the first match wins because of the break.
                if (rentInformationForm.getName().equalsIgnoreCase(HeaderRentFragment.RentInformationForm)) {
                    TextView informationLabel = view.findViewById(R.id.view_rent_information);
                    informationLabel.setVisibility(View.VISIBLE);
                    informationLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getActivity() can be null once the fragment is detached, so the
                            // click does nothing then.
                            LaunchScreenActivity activity = (LaunchScreenActivity) getActivity();
                            if (activity != null)
                                activity.openForm(rentInformationForm.getId());
                        }
                    });
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure in the lookup is logged and the header is still returned, just without
            // the link.
            EventLog.logException(e, "Error finding Rent Information form");
        }

        return view;
    }
}
