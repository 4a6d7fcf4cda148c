/*
 * A plain View subclass that adds nothing beyond the context constructor.
 */
package cz.solrano.pepiapp;

import android.content.Context;
import android.view.View;

public class ButtonMenuView extends View {
	
	
	public ButtonMenuView(Context context) {
		super(context);
	}
}
