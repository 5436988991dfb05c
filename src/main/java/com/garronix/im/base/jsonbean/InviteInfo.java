/*
 * Reply whose data lists friend invites of three string fields each.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

public class InviteInfo extends BaseJsonResult {

    public List<FriendsInvite> data;

    public static class FriendsInvite {
        public String I;
        public String T;
        public String B;
    }
}
