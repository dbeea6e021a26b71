/*
 * Builds the tenancy header from the Tenancy in the arguments, showing its display name and
 * address line. When the invisible form list contains the tenancy information form, it also shows
 * a link that opens that form in the hosting LaunchScreenActivity.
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

public class HeaderTenancyFragment extends Fragment {
    public static final String TENANCY = "TENANCY";

    private TextView nameText;
    private TextView addressText;

    private static final String TenancyInformationForm = "SS_Request_Tenancy_Information";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_header_tenancy, container, false);

        nameText = view.findViewById(R.id.fragment_header_tenancy_name);
        addressText = view.findViewById(R.id.fragment_header_tenancy_address);

        // A missing tenancy is allowed and leaves both text views empty instead of failing.
        Tenancy tenancy = (Tenancy) getArguments().getSerializable(TENANCY);
        nameText.setText(tenancy != null ? tenancy.getUserDisplayName() : "");
        addressText.setText(tenancy != null ? tenancy.getAddressLine() : "");

        // See if there is a Tenancy Information Form available
        try {
            ArrayList<FormDetails> formList = new ArrayList<>();
            // Forms are taken from the invisible group, which is where the tenancy form is looked
            // up.
            formList.addAll(SelfServiceFormManager.getInstance().getForms("Invisible"));
            for (final FormDetails tenancyInformationForm : formList) {
                // The name match ignores case, and only the first matching form gets the link
                // because of the break.
                if (tenancyInformationForm.getName().equalsIgnoreCase(HeaderTenancyFragment.TenancyInformationForm)) {
                    TextView informationLabel = view.findViewById(R.id.view_tenancy_information);
                    informationLabel.setVisibility(View.VISIBLE);
                    informationLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getActivity() can be null once the fragment is detached, so the
                            // click does nothing then.
                            LaunchScreenActivity activity = (LaunchScreenActivity) getActivity();
                            if (activity != null)
                                activity.openForm(tenancyInformationForm.getId());
                        }
                    });
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure in the lookup is logged and the header is still returned, just without
            // the link.
            EventLog.logException(e, "Error finding Tenancy Information form");
        }

        return view;
    }
}
