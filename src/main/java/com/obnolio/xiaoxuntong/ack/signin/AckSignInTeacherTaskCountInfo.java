/*
 * Gson model of a task's check-in tally: the counts of users who did and did not check in, and a
 * User list with id, icon, status and name.
 */
package com.obnolio.xiaoxuntong.ack.signin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckSignInTeacherTaskCountInfo extends AckSignInBaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("checkincount")
        public int checkincount;
        @SerializedName("notcheckincount")
        public int notcheckincount;
        @SerializedName("users")
        public ArrayList<User> users;

        public static class User implements Serializable {

            @SerializedName("userid")
            public String userid;

            @SerializedName("icon")
            public String icon;

            @SerializedName("checkinstatus")
            public int checkinstatus;

            @SerializedName("name")
            public String name;

            /**
             * Read as a String, even though the Data-level notcheckincount under the same key is
             * an int.
             */
            @SerializedName("notcheckincount")
            public String notcheckincount;
        }
    }
}
