/*
 * Registration screen: its button goes to RegistSubmitListener. register requires a non-empty name
 * and password and a matching confirmation before AccountDao.saveAccount stores them and the
 * screen closes.
 */
package com.qualazo.diary;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qualazo.secretdiary.R;

public class Regist extends Activity{
	
	private EditText nameEdit;
	private EditText pwdEdit;
	private EditText confirmPwdEdit;
	private Button registButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.regist);
				
		nameEdit=(EditText)findViewById(R.id.edit_reg_name);
		pwdEdit=(EditText)findViewById(R.id.edit_reg_pwd);
		confirmPwdEdit=(EditText)findViewById(R.id.edit_reg_pwd2);
		registButton=(Button)findViewById(R.id.btn);
		Log.d("REGIST_SETLISTENER", "ZHANGSAN"+registButton.toString());
		registButton.setOnClickListener(new RegistSubmitListener(this));

	}
	
	public final void register(){
		
		Toast toast;
		// Input is saved as typed, without the trim Login applies when comparing. A blank
		// confirmation only passes if the password is also blank, which this check already rules
		// out.
		if ((nameEdit.getText()==null)||("".equals(nameEdit.getText().toString()))||(pwdEdit.getText()==null)||("".equals(pwdEdit.getText().toString()))) {
			toast = Toast.makeText(Regist.this, R.string.toast_reg_err, Toast.LENGTH_LONG);
			toast.show();
		}else{
			if (pwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())){//如果用户两次输入的密码框相同
				AccountDao dao=new AccountDao(this);
				// The screen closes right after saving, with no check on the outcome.
				dao.saveAccount(nameEdit.getText().toString(), pwdEdit.getText().toString());
				this.finish();
			}else{
				toast = Toast.makeText(Regist.this, R.string.toast_reg_errpwd, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	
}
