package com.obnolio.xiaoxuntong.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnolio.microschool.protocol.UserGetBySchoolEcCodeProtocol;
import com.obnolio.xiaoxuntong.MSApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The schools (name and EC code) of the signed-in user, from the 4722 reply, kept in the
 * preferences so the school chooser can list them.
 */
public class SecurityEcCodeManager {

    private static final String PREFS = "security_ec_codes";

    private static SecurityEcCodeManager instance;

    public static synchronized SecurityEcCodeManager getInstance() {
        if (instance == null) {
            instance = new SecurityEcCodeManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MSApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveEcCodes(List<UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo> schools) {
        SharedPreferences.Editor editor = prefs().edit().clear();
        int size = schools == null ? 0 : schools.size();
        editor.putInt("count", size);
        for (int i = 0; i < size; i++) {
            editor.putString("name" + i, schools.get(i).schoolname).putString("ecCode" + i, schools.get(i).ecCode);
        }
        editor.apply();
    }

    public List<UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo> loadEcCodes() {
        SharedPreferences prefs = prefs();
        UserGetBySchoolEcCodeProtocol owner = new UserGetBySchoolEcCodeProtocol();
        List<UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo> schools = new ArrayList<>();
        for (int i = 0; i < prefs.getInt("count", 0); i++) {
            UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo info = owner.new SchoolEcCodeInfo();
            info.schoolname = prefs.getString("name" + i, "");
            info.ecCode = prefs.getString("ecCode" + i, "");
            schools.add(info);
        }
        return schools;
    }

    public String[] getSchoolNames() {
        List<UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo> schools = loadEcCodes();
        String[] names = new String[schools.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = schools.get(i).schoolname;
        }
        return names;
    }

    public int indexOfEcCode(String ecCode) {
        List<UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo> schools = loadEcCodes();
        for (int i = 0; i < schools.size(); i++) {
            if (schools.get(i).ecCode.equals(ecCode)) {
                return i;
            }
        }
        return -1;
    }
}
