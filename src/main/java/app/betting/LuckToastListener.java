package app.betting;

import android.view.View;
import android.widget.Toast;

import com.gallavo.relandicebot.R;

public class LuckToastListener implements View.OnClickListener {
	
	public final AccountFragment f;
	
	public LuckToastListener(AccountFragment f) {
		
		this.f = f;
		
	}
	
    @Override
    public void onClick(final View v) {
    	
    	Toast.makeText(f.getActivity(), f.resources.getText(R.string.luck),
    			Toast.LENGTH_SHORT).show();
    	
    }
    
}
