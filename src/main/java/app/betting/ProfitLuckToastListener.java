/*
 * Shows a short "luck" toast on click. It reads ProfitFragment's resources field, which
 * onCreateView sets before the progress dialog using this listener exists.
 */
package app.betting;

import android.view.View;
import android.widget.Toast;

import com.gallavo.relandicebot.R;

public class ProfitLuckToastListener implements View.OnClickListener {
	
	public final ProfitFragment fragment;
	
	public ProfitLuckToastListener(ProfitFragment fragment) {
		
		this.fragment = fragment;
		
	}
	
    @Override
    public void onClick(final View v) {
    	
    	Toast.makeText(fragment.getActivity(), fragment.resources.getText(R.string.luck),
    			Toast.LENGTH_SHORT).show();
    	
    }
    
}
