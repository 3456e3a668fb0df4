/*
 * Checks names, emails, passwords, nicknames and phone numbers with regular expressions. The
 * String-returning checks give VALI_PASS on success or a localized message from resources, so
 * callers compare the result with VALI_PASS; the boolean checks return the result directly. Name
 * and nickname limits count each CJK ideograph as two characters. A null argument makes the
 * matcher throw NullPointerException.
 */
package com.cn7782.safe.android.util;

import android.content.Context;

import com.cn7782.safe.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidataUtils {
	
	/**
	 * Success marker; any other returned string is an error message.
	 */
	public static final String VALI_PASS = "PASS";
	/** 验证姓名 */
	public static String valiNameLength(Context context,String nickname){
		String result = VALI_PASS;
		// Matches any character that is not an ASCII letter or a CJK ideograph, so digits, spaces
		// and punctuation fail.
		Pattern p = Pattern.compile("[^a-zA-Z\u4E00-\u9FA5]");
		Matcher m = p.matcher(nickname);
		boolean findSpecialChar = m.find();
		if (findSpecialChar) {
			result = context.getString(R.string.input_nickname_error);;
		}else{
			// Each ideograph becomes two asterisks: three ideographs give length 6 and pass, four
			// give 8 and fail, as do seven ASCII letters. An empty name passes.
			String str2 = nickname.replaceAll("[\u4E00-\u9FA5]", "**");
			if ((str2.length()) > 6) {
				result = context.getString(R.string.input_member_relation_val);;
			}
		}
		return result;
	}
	
	/** 验证邮箱 */
	public static String valiEmail(Context context,String email){
		String result = VALI_PASS;
    	Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");  
    	Matcher m = p.matcher(email);
    	// Length is checked first, so an address over 40 characters gets the length message even
    	// if well formed.
    	if ((email.length()) > 40) {
    		result = context.getString(R.string.vali_email_len);
    	}else{
    		if(!m.matches())
    			result = context.getString(R.string.vali_email);
    	}
		return result;
	}
	
	/** 验证邮箱 */
	public static boolean valiEmail2(String email){
    	// Same pattern as valiEmail, without the 40-character limit.
    	Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");  
    	Matcher m = p.matcher(email);
    	return m.matches();
	}
	
	/** 验证新密码 */
	public static String valiPwd(Context context,String pwd){
		String result = VALI_PASS;
    	// Anything outside printable ASCII 0x21 to 0x7e is rejected, which excludes spaces,
    	// control characters and non-ASCII letters.
    	Pattern p = Pattern.compile("[^\\x21-\\x7e]");  
    	Matcher m = p.matcher(pwd);  
    	boolean findSpecialChar = m.find();  
    	if(findSpecialChar){
    		result = context.getString(R.string.vali_pwd_illegal);
    	}else{
    		// Length 6 to 16 inclusive, checked only after the character test passes.
    		if(pwd.length() < 6 || pwd.length() > 16){
    			result = context.getString(R.string.vali_pwd);
    		}
    	}
		return result;
	}
	
	/** 验证登录密码 */
	public static boolean valiLoginPwd(String pwd){
    	// True only when no character lies outside ASCII letters and digits; an empty string also
    	// gives true.
    	Pattern p = Pattern.compile("[^a-zA-Z0-9]");
    	Matcher m = p.matcher(pwd);  
    	boolean findSpecialChar = m.find();
    	return !findSpecialChar;
	}
 
	/** 验证昵称 */
	public static String valiNickName(Context context,String nickName){
		String result = VALI_PASS;
    	// Same scheme as valiNameLength, but digits are allowed too.
    	Pattern p = Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5]");  
    	Matcher m = p.matcher(nickName);  
    	boolean findSpecialChar = m.find();  
    	if(findSpecialChar)
    		result = context.getString(R.string.input_nickname_error);
    	else{
    		nickName = nickName.replaceAll("[\u4E00-\u9FA5]", "**");
    		int length = nickName.length();
    		// Weighted limit is 10: five ideographs give 10 and pass, six give 12 and fail.
    		if(length > 10)
    			result = context.getString(R.string.input_nickname_val);
    	}
		return result;
	}
	
	/** 验证手机号 */
	public static boolean valiCallNumber(String num){
		// Exactly 11 ASCII digits starting with 147, or with 13, 15 or 18 plus any digit:
		// 13812345678 and 14712345678 pass, 14612345678 and 1381234567 fail.
		String patter = "^((147)|((13|15|18)[0-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(patter);
		// Finds input that is one whitespace character or contains whitespace anywhere within a
		// line; such input is rejected.
		Pattern pattern2 = Pattern.compile("^(\\s|.*\\s+.*)$");
		Matcher matcher = pattern.matcher(num);
		// matches() is called again in the return and evaluates afresh, so this print does not
		// change the result.
		System.out.println(matcher.matches());
		boolean charactor = pattern2.matcher(num).find();
		return !charactor && matcher.matches() ? true : false;
	}
}
