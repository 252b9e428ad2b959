/*
 * Keeps the login session in the private SharedPreferences file "auth": setLogin writes all six
 * fields at once, and the getters read them back, returning false or null when nothing has been
 * saved.
 */
package com.garnoro.poltekkes;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private static final String PREF_NAME = "auth";
    private static final String IS_LOGIN = "isLogin";
    private static final String ID_DEPT = "ID_Dept";
    private static final String NAMA = "Nama";
    /**
     * The session token is stored under the key UserID, and getSession reads it back.
     */
    private static final String TOKEN = "UserID";
    private static final String DEPARTEMEN = "Departemen";
    private static final String LEVEL = "Level";

    public Preferences(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();
    }

    public void setLogin(boolean isLogin,String id_dept,String nama,String token,String departemen,String level) {
        editor.putBoolean(IS_LOGIN, isLogin);
        editor.putString(ID_DEPT, id_dept);
        editor.putString(NAMA, nama);
        editor.putString(TOKEN, token);
        editor.putString(DEPARTEMEN, departemen);
        editor.putString(LEVEL, level);
        // commit writes synchronously, so isLogin and getSession see the new values as soon as
        // this returns.
        editor.commit();
    }
    public boolean isLogin() {
        return pref.getBoolean(IS_LOGIN, false);
    }
    public String getIdDept() {
        return pref.getString(ID_DEPT, null);
    }
    public String getNama() {
        return pref.getString(NAMA, null);
    }
    public String getLevel() {
        return pref.getString(LEVEL, null);
    }
    public String getSession(){
        return pref.getString(TOKEN,null);
    }
}
