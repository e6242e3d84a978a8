/*
 * Title bar that inflates the titlebar layout into itself and gives screens setters for the title
 * text and its left and right buttons. The constructor taking a Context and an AttributeSet is the
 * one layout inflation calls.
 */
package com.qualazo.diary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualazo.secretdiary.R;

public class TitleView extends RelativeLayout {
	
	private Button leftButton;
	private Button rightButton;
	private TextView titleText;
	
	public TitleView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		
		LayoutInflater inflater=(LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout makes the inflated views its children, so the findViewById
		// calls below find them.
		inflater.inflate(R.layout.titlebar,this,true);
		
		leftButton=(Button)this.findViewById(R.id.leftbutton);
		rightButton=(Button)this.findViewById(R.id.rightbutton);
		titleText=(TextView)this.findViewById(R.id.title);
		
	}
	
	public final void hideLeftButton(){
		leftButton.setVisibility(View.GONE);
	}
	
	public final void setTitleText(String text){
		titleText.setText(text);
	}

	public final void setLeftButton(String bText,View.OnClickListener listener){
		// Showing the button here undoes an earlier hideLeftButton.
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(bText);
		leftButton.setOnClickListener(listener);
	}
	
	public final void setRightButton(String bText,View.OnClickListener listener){
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(bText);
		rightButton.setOnClickListener(listener);
	}

}
