/*
 * Recognizes a four-click sequence on the views with ids llum1A, llum10B, llum1B, then llum10A,
 * setting one flag per step. Once all four flags are set, that click and each later one on these
 * views shows a short toast.
 */
package com.dradaro.guillotina;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class AdminOnClickListener implements View.OnClickListener {
	
	Context context = null;
	boolean fase1 = false;
	boolean fase2 = false;
	boolean fase3 = false;
	boolean fase4 = false;
	
	public AdminOnClickListener(Context c) {
		context = c;
	}

	@Override
	public void onClick(View v) {
		
		// A click out of order matches no branch, so it is ignored and earlier progress is kept.
		if (!fase1 && !fase2 && !fase3 && !fase4 && v.getId()==R.id.llum1A) { 
			fase1 = true;
		} else if (fase1 && !fase2 && !fase3 && !fase4 && v.getId()==R.id.llum10B) { 
			fase2 = true;
		} else if (fase1 && fase2 && !fase3 && !fase4 && v.getId()==R.id.llum1B) { 
			fase3 = true;
		} else if (fase1 && fase2 && fase3 && !fase4 && v.getId()==R.id.llum10A) { 
			fase4 = true;
		}
		
		if (fase1 && fase2 && fase3 && fase4) {
			Toast.makeText(context, "ADMIN!", Toast.LENGTH_SHORT).show();
		}
		
	}

}
