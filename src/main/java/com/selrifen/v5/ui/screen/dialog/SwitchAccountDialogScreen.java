/*
 * Asks the user to choose between two account actions, reports the choice through the app's
 * EventBus, and then finishes the host activity. NewInstance stores the title and message in the
 * arguments, and onCreate reads them back for onCreateView to bind. OK posts true under the tag
 * "StartSwitchAccount" and Cancel posts true under "StartLinkAccount". The payload is the same in
 * both cases, so subscribers tell the two choices apart only by the tag. Each button also logs a
 * tracking event with the same names the storage prompt uses.
 */
package com.selrifen.v5.ui.screen.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;

public class SwitchAccountDialogScreen extends BaseFragment {
	
	private Button btnCancel;
	private Button btnOK;
	private TextView tvMessage;
	private TextView tvTitle;
	private String message;
	private String title;
    /**
     * Keys "title" and "message" must match the ones read in onCreate.
     */
    public static SwitchAccountDialogScreen NewInstance(String title, String message){
    	Bundle bundle = new Bundle();
    	bundle.putString("title", title);
    	bundle.putString("message", message);
    	
    	SwitchAccountDialogScreen ds = new SwitchAccountDialogScreen();
    	ds.setArguments(bundle);
    	return ds;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		// Null when the fragment was built without NewInstance, and the reads below would then
		// throw.
		Bundle bundle = this.getArguments();
		
		message = bundle.getString("message");
		title = bundle.getString("title");
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_switch_account_dialog, container, false);

        //Register EventBus
        EventBus.getDefault().register(this);

        tvMessage = ButterKnife.findById(mParent, R.id.com_gamota_alert_dialog_message);
        tvTitle  = ButterKnife.findById(mParent, R.id.com_gamota_alert_dialog_title);
        btnOK = ButterKnife.findById(mParent, R.id.com_gamota_alert_dialog_ok);
        btnCancel = ButterKnife.findById(mParent, R.id.com_gamota_alert_dialog_cancel);
        
        tvMessage.setText(message);
     
        tvTitle.setText(title); 
        
    	// Logged each time the view is created, so a recreated view logs the event again.
    	Tracking.getInstance().init(mContext).trackEvent("storage_popup");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the event, logs it and only then finishes, so the choice is sent before
                // the activity closes.
                EventBus.getDefault().post(true, "StartSwitchAccount");
                Tracking.getInstance().init(mContext).trackEvent("storage_popup_clean");
                getActivity().finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does more than close the screen: it requests the link-account flow
                // through its own tag.
                EventBus.getDefault().post(true, "StartLinkAccount");
                Tracking.getInstance().init(mContext).trackEvent("storage_popup_cancel");
                getActivity().finish();
            }
        });
        return mParent;
    }

    @Override
    public void initVariables() {
    }



    @Override
    public void loadData() {

    }
}
