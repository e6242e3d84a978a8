/*
 * Password-change screen: it checks the old, new and confirmation fields and then asks AccountDao
 * to replace the stored password. The title bar set up in onCreate sends its right button to
 * ChangePwdSaveListener and its left one to ChangePwdCancelListener, both built with this activity
 * when it is constructed. changePassword reads the fields, so it relies on onCreate having found
 * them first.
 */
package com.qualazo.diary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qualazo.secretdiary.R;

public class ChangePWD extends Activity {
	
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	
	private TitleView titleView;
	
	private View.OnClickListener cancelListener=new ChangePwdCancelListener(this);
	private View.OnClickListener confirmListener=new ChangePwdSaveListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.changepwd);
		
		oldPwdEdit=(EditText)findViewById(R.id.edit_cha_oldPWD);
		newPwdEdit=(EditText)findViewById(R.id.edit_cha_newPWD);
		confirmPwdEdit=(EditText)findViewById(R.id.edit_cha_cofPWD);
		
		titleView=(TitleView)findViewById(R.id.titleview);
		titleView.setLeftButton("取消", cancelListener);
		titleView.setRightButton("修改", confirmListener);
		titleView.setTitleText("修改密码");
	}
	
	public final void changePassword()
	{
		boolean canSubmit=false;
		// A blank old or new password stops here. The confirmation is checked only through the
		// equality test below, so a blank one fails against any non-blank new password.
		if ((newPwdEdit.getText().toString()==null)||("".equals(newPwdEdit.getText().toString()))||(oldPwdEdit.getText().toString()==null)||("".equals(oldPwdEdit.getText().toString()))) {
			Toast.makeText(ChangePWD.this, R.string.toast_cha_blank, Toast.LENGTH_LONG).show();
			this.oldPwdEdit.requestFocus();
		}else{
			if (newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())){//如果用户两次输入的密码框相同
				canSubmit=true;//则允许提交修改
			}else{
				Toast.makeText(ChangePWD.this, R.string.toast_reg_errpwd, Toast.LENGTH_LONG).show();
				this.newPwdEdit.requestFocus(); 
			}
		}
		
		if(canSubmit){
			AccountDao accountDao=new AccountDao(this);
			int changePwdResult=accountDao.updatePassword(oldPwdEdit.getText().toString(),newPwdEdit.getText().toString());
			// Any positive result counts as success and closes the screen. Zero or less is
			// reported as a wrong old password, and focus returns to the old-password field.
			if(changePwdResult>0){
				Toast.makeText(ChangePWD.this, R.string.changeSucc, Toast.LENGTH_LONG).show();
				this.finish();
			}else{
				Toast.makeText(ChangePWD.this, R.string.wrongPWD, Toast.LENGTH_LONG).show();
				this.oldPwdEdit.requestFocus();
			}
		}
	}

}
