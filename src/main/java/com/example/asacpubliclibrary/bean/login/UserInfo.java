/*
 * Serializable holder of a user's account, identity and numeric policy fields, plus a list of
 * direct departments, each a name and id, that starts empty rather than null.
 */
package com.example.asacpubliclibrary.bean.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable{

    public List<Directdepinfos> directdepinfos = new ArrayList<Directdepinfos>();
    public String account;
    public String name;
    public String mail;
    public String userid;
    public int usertype;
    public int leakproofvalue;
    public int pwdcontrol;
    public int csflevel;
    public String strongauth;

    public static class Directdepinfos implements Serializable{
        public String name;
        public String depid;

    }
}
