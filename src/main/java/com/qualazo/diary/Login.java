/*
 * Login screen that compares the typed name and password with the account AccountDao returns, and
 * remembers the last name in the private "pref" preferences under "name". onCreate restores that
 * name and moves focus to the password field when the name is non-empty. onStop writes the name
 * back, or blanks it, according to the remember checkbox. The login button goes to
 * LoginButtonListener and the change-password button to LoginChangePwdListener, each holding this
 * activity.
 */
package com.qualazo.diary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.qualazo.secretdiary.R;

public class Login extends Activity {
	
	private EditText nameEdit;
	private EditText pwdEdit;
	private ImageButton loginButton;
	private ImageButton changePwdButton;
	private CheckBox rememberCheck;

	private AccountDao accountDao;
	
	private View.OnClickListener changePwdListener=new LoginChangePwdListener(this);
	
	/**
	 * Builds a new AccountDao on each call. The stored name and the stored password must each
	 * equal the trimmed input exactly, so typing " abc " matches a stored "abc" but "Abc" does
	 * not.
	 */
	public final boolean checkCredentials(){
		
		boolean verifiedUser;
		accountDao=new AccountDao(this);
		String nickname=accountDao.getName();
		
		verifiedUser=(nickname.equals(nameEdit.getText().toString().trim())&&accountDao.getPassword().equals(pwdEdit.getText().toString().trim()));
		
		return verifiedUser;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        new AccountDao(this);
				
		nameEdit=(EditText)findViewById(R.id.edit_name);
		pwdEdit=(EditText)findViewById(R.id.edit_pwd);
		loginButton=(ImageButton)findViewById(R.id.btn_login);
		changePwdButton=(ImageButton)findViewById(R.id.btn_changeP);
		rememberCheck=(CheckBox)findViewById(R.id.check_login_rememb);		
		changePwdButton.setOnClickListener(changePwdListener);		
		loginButton.setOnClickListener(new LoginButtonListener(this));
		
		SharedPreferences settings=getSharedPreferences("pref", MODE_PRIVATE);
		String loginname=settings.getString("name", "");
		nameEdit.setText(loginname);
		if(!"".equals(loginname)) pwdEdit.requestFocus();	
	}

	protected void onDestroy(){
		super.onDestroy();
	}
	
	protected void onStop(){
		super.onStop();
		SharedPreferences.Editor editor=getSharedPreferences("pref", MODE_PRIVATE).edit();
		if (rememberCheck.isChecked()){
			editor.putString("name", nameEdit.getText().toString());
		}else{
			editor.putString("name", "");
		}
		editor.commit();
	}
}
