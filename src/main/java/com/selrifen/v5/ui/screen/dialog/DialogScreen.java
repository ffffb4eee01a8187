/*
 * Shows a fragment with one title and one message and a single OK button that finishes the host
 * activity. NewInstance packs both strings into the arguments Bundle, onCreate reads them back,
 * and onCreateView binds them into the inflated layout. Because OK finishes the activity rather
 * than removing the fragment, this fragment acts as the activity's whole content. The view also
 * registers itself with the app's EventBus.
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
import com.selrifen.v5.ui.BaseFragment;

public class DialogScreen extends BaseFragment {
	
	private Button btnCancel;
	private Button btnOK;
	private TextView tvMessage;
	private TextView tvTitle;
	private String message;
	private String title;
    /**
     * Strings travel in arguments so they are restored when the system recreates the fragment; the
     * keys must match those read in onCreate.
     */
    public static DialogScreen NewInstance(String title, String message){
    	Bundle bundle = new Bundle();
    	bundle.putString("title", title);
    	bundle.putString("message", message);
    	
    	DialogScreen ds = new DialogScreen();
    	ds.setArguments(bundle);
    	return ds;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		// Null when the fragment was built without NewInstance, and the next line would then
		// throw.
		Bundle bundle = this.getArguments();
		
		message = bundle.getString("message");
		title = bundle.getString("title");
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alertdialog, container, false);

        //Register EventBus
        EventBus.getDefault().register(this);

        tvMessage = ButterKnife.findById(mParent, R.id.tvAlertNativeContent);
        tvTitle  = ButterKnife.findById(mParent, R.id.com_gamota_alert_dialog_title);
        btnOK = ButterKnife.findById(mParent, R.id.dialogButtonOK);
        btnCancel = ButterKnife.findById(mParent, R.id.dialogButtonCancel);
        
        // Cancel is hidden, so its listener only fires if the button is made visible again.
        btnCancel.setVisibility(View.GONE);
        tvMessage.setText(message);

        tvTitle.setText(title);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
