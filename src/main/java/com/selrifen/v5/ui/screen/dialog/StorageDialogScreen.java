/*
 * Shows a storage prompt whose title and message come from the arguments, and can send the user to
 * the device's storage settings. NewInstance stores both strings under the keys that onCreate
 * reads back, and onCreateView binds them and attaches the button actions. A tracking event is
 * logged when the view is created, when OK is pressed and when Cancel is pressed. OK opens
 * settings and leaves the activity running, while Cancel finishes it.
 */
package com.selrifen.v5.ui.screen.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.DeviceSettingsUtil;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;

public class StorageDialogScreen extends BaseFragment {
	
	private Button btnCancel;
	private Button btnOK;
	private TextView tvMessage;
	private TextView tvTitle;
	private String message;
	private String title;

    /**
     * Keys "title" and "message" must match the ones read in onCreate.
     */
    public static StorageDialogScreen NewInstance(String title, String message){
    	Bundle bundle = new Bundle();
    	bundle.putString("title", title);
    	bundle.putString("message", message);
    	
    	StorageDialogScreen ds = new StorageDialogScreen();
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
        mParent = inflater.inflate(R.layout.com_gamota_fragment_storagedialog, container, false);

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
                // Does not finish the activity, so the prompt is still there when the user comes
                // back from settings.
                DeviceSettingsUtil.openSettingStorage(mContext);
                Tracking.getInstance().init(mContext).trackEvent("storage_popup_clean");
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracking.getInstance().init(mContext).trackEvent("storage_popup_cancel");
                // Logs first and then finishes, since after finish the activity is closing.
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
