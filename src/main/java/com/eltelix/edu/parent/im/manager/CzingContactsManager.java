/*
 * Wraps the Smack roster and vCard of the shared connection from CzingConnectionManager to list,
 * group, add and remove contacts and to change the user's avatar. Each roster call fetches the
 * roster again with Roster.getInstanceFor on the current connection, so no roster is kept here.
 * The one shared state is the static contacters set, which getRosterEntry fills and destroy
 * clears. Methods that change the roster or vCard return a boolean instead of throwing: an
 * exception is printed and becomes false. changeUserGroup and removeGroup poll the roster after
 * their requests, so they block the calling thread.
 */
package com.eltelix.edu.parent.im.manager;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.eltelix.edu.parent.main.util.Base64;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.MemberBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class CzingContactsManager {
    private static final String TAG = CzingContactsManager.class.getSimpleName();

    /**
     * Holds the last result of getRosterEntry and is shared by every caller through the static
     * field. It is null before that call and again after destroy.
     */
    public static Set<RosterEntry> contacters = null;


    private CzingContactsManager() {

    }

    public static CzingContactsManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built once, when getInstance first loads this class, and class
     * loading makes that creation thread-safe.
     */
    private static class Holder {
        static final CzingContactsManager INSTANCE = new CzingContactsManager();
    }

    /**
     * Looked up on each call rather than stored, so every operation uses whatever connection
     * CzingConnectionManager holds at that moment.
     */
    private XMPPTCPConnection getConnection() {
        return CzingConnectionManager.getInstance().getConnection();
    }


    /**
     * Replaces the static contacters with the roster's current entries, logs each entry and
     * returns that same set.
     */
    public Set<RosterEntry> getRosterEntry() {
        Roster roster = Roster.getInstanceFor(getConnection());
        contacters = roster.getEntries();
        for (RosterEntry entry : contacters) {
            Log.i("------------", "" + entry.toString());
        }
        return contacters;
    }

    /**
     * Appends to the caller's collections without clearing them first. It then drops entries whose
     * user JID has no '@', so a user of 'u1' is removed while 'u1@host' stays.
     */
    public void getRostersAndGroups(Collection<RosterEntry> rosterEntries, Collection<RosterGroup> rosterGroups) {

        Roster roster = Roster.getInstanceFor(getConnection());
        rosterEntries.addAll(roster.getEntries());
        rosterGroups.addAll(roster.getGroups());
        // Logged before the '@' filter below, so this size still counts the entries that are
        // removed next.
        Log.d(TAG,"----------------------------rosterEntries.size()=" + rosterEntries.size());
        // Iterates the roster's own entries rather than rosterEntries, so removing from the
        // caller's collection does not disturb this loop.
        for (RosterEntry e : roster.getEntries()) {
            Log.d(TAG,"----------------------------roster.getEntries()===" + e.getUser());
            if (!e.getUser().contains("@")) {
                rosterEntries.remove(e);
            }
        }
        Log.d(TAG,"----------------------------rosterGroups.size()=" + rosterGroups.size());
        Log.d(TAG,"----------------------------roster.toString()=" + roster.toString());
    }

    public List<RosterGroup> getGroups() {
        return null;
    }

    public List<RosterEntry> getEntriesByGroup(String group) {
        return null;
    }

    public List<RosterEntry> getAllEntries() {
        return null;
    }

    public Map<String, List<RosterEntry>> getAllEntires2Group() {
        return null;
    }

    public static void destroy() {
        contacters = null;
    }

    public VCard getUserVCard(String xid) {

        return null;
    }

    public Drawable getUserImage(String xid) {
        return null;
    }

    /**
     * Creates group gName and adds the entry for xid to it. It returns false without any roster
     * call when either argument fails the isEmptyAddNull check, and false when any roster call
     * throws.
     */
    public boolean addGroup(String gName, String xid) {
        boolean isSuccess = false;
        if (!StringUtils.isEmptyAddNull(gName) && !StringUtils.isEmptyAddNull(xid)) {
            Roster roster = Roster.getInstanceFor(getConnection());
            try {
                RosterEntry entry = roster.getEntry(xid);
                // A null entry is only logged here; the add below still runs with it, and any
                // exception that add raises becomes false.
                if (entry == null) {
                    Log.v(TAG, "------------------------addGroup=" + xid + ",entry is null!");
                } else {
                    Log.v(TAG, "------------------------addGroup=,entry is not null!" + entry.toString());
                }
                Roster.getInstanceFor(getConnection()).createGroup(gName).addEntry(entry);
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * The group is emptied entry by entry, and the roster is waited on until it shows the group empty.
     * A missing group makes getEntries throw inside the try, so the result is false.
     */
    public boolean removeGroup(String gName) {
        boolean isSuccess = false;
        if (gName == null || "".equals(gName)) {
            return isSuccess;
        }
        Log.d(TAG,"-----------------------groupName=" + gName);
        try {
            Roster roster = Roster.getInstanceFor(getConnection());
            RosterGroup rosterGroup = roster.getGroup(gName);
            Collection<RosterEntry> list = rosterGroup.getEntries();
            for (RosterEntry rosterEntry : list) {
                Log.d(TAG,"-----------------------rosterEntry=" + rosterEntry.toString());
                // Each removal is its own request to the server. If one fails partway through, the
                // entries removed earlier stay removed and the result is false.
                rosterGroup.removeEntry(rosterEntry);
            }
            // 等待联系人从分组中移除: the roster push comes after the reply, and an entry put into
            // another group before it would be sent with this group again.
            long deadline = System.currentTimeMillis() + getConnection().getPacketReplyTimeout();
            // Example: a 5000 ms reply timeout allows about 50 polls of 100 ms. If the deadline
            // passes while the group still lists entries, the loop ends and the result is still
            // true.
            while (rosterGroup.getEntryCount() > 0 && System.currentTimeMillis() < deadline) {
                // An interrupt here throws InterruptedException into the catch below, so the
                // result is false.
                Thread.sleep(100);
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Removes each member's entry from group gName; this parameter hides the static contacters
     * field. A missing group makes getGroup return null, so the first removal throws and the
     * result is false. A failure midway keeps the removals already done.
     */
    public boolean removeUserFromGroup(String gName, List<MemberBean> contacters) {
        boolean isSuccess = false;
        if (gName == null || "".equals(gName)) {
            return isSuccess;
        }
        try {
            Roster roster = Roster.getInstanceFor(getConnection());
            RosterGroup rosterGroup = roster.getGroup(gName);
            for (MemberBean member : contacters) {
                RosterEntry user = roster.getEntry(member.getXid());
                // 从组里删除某个联系人
                rosterGroup.removeEntry(user);
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public boolean renameGroup(String oldName, String newName) {

        return true;
    }

    /**
     * Adds userName to the roster with display name name and no groups. It returns false at once
     * when the connection is missing or not connected.
     */
    public boolean addUser(String userName, String name, String myNick) {
        boolean isSuccess = false;
        if (getConnection() == null || !getConnection().isConnected()) {
            return isSuccess;
        }
        try {
            Roster roster = Roster.getInstanceFor(getConnection());
            // Manual mode is set on the shared roster before the entry is created, so it also
            // stays in force for later incoming subscription requests.
            roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
            roster.createEntry(userName, name, null);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public boolean addUser(String userName, String name, String groupName, String myNick) {
        return true;
    }

    public boolean changeNick(String userId, String nick) {

        return true;
    }

    /**
     * Blocks the calling thread. The default-group branches return false when the roster call
     * fails. The general branch has no retry limit, so call it only off the UI thread.
     */
    public boolean changeUserGroup(String xid, String oldGname, String newGname, boolean isNeedCreate) {
        boolean isSuccess = false;
        if (TextUtils.isEmpty(oldGname) || TextUtils.isEmpty(newGname)) {
            return isSuccess;
        }
        try {
            Roster roster = Roster.getInstanceFor(getConnection());
            RosterEntry entry = roster.getEntry(xid);
            if (entry == null) {
                Log.v("changeUserGroup", xid + ",entry is null!");
            } else {
                Log.v("changeUserGroup", xid + ",entry is not null!" + entry.toString());
            }
            // This is null when oldGname is not a roster group, and the branches below then skip
            // the removal.
            RosterGroup rosterGroup = roster.getGroup(oldGname);
            // Leaving the default group only adds the entry to newGname, creating that group first
            // when isNeedCreate is true. Nothing is removed from oldGname in this branch.
            if (oldGname.equals("我的好友")) {
                try {
                    if (isNeedCreate) {
                        Roster.getInstanceFor(getConnection()).createGroup(newGname).addEntry(entry);
                    } else {
                        // If newGname does not exist, getGroup returns null and the
                        // NullPointerException reaches the outer catch, which gives false.
                        Roster.getInstanceFor(getConnection()).getGroup(newGname).addEntry(entry);
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                    return isSuccess;
                }
                return true;
            } else if (newGname.equals("我的好友")) {
                if (rosterGroup != null && entry != null) {
                    try {
                        rosterGroup.removeEntry(entry);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                        return isSuccess;
                    }
                }
                return true;
            } else {
                if (rosterGroup != null && entry != null) {
                    try {
                        rosterGroup.removeEntry(entry);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                        return isSuccess;
                    }
                }
                // The new group is joined only after the old group no longer lists the entry,
                // checked every 800 ms. The wait also ends if the old group is gone.
                boolean isDel = true;
                if (entry != null) {
                    // 等待联系人从旧分组中移除
                    do {
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Restores the interrupt flag before returning false, so code further
                            // up the call stack can still see the interrupt.
                            Thread.currentThread().interrupt();
                            return isSuccess;
                        }
                        rosterGroup = Roster.getInstanceFor(getConnection()).getGroup(oldGname);
                        if (rosterGroup == null) {
                            isDel = false;
                        } else {
                            isDel = rosterGroup.contains(entry);
                        }
                    } while (isDel);
                }
                // 重复加入新分组，直到新分组包含该联系人
                do {
                    // Each pass sends the add again, printing any XMPP error and retrying, then
                    // waits 800 ms before checking membership. If newGname is still missing at the
                    // check, the null group throws into the outer catch and the result is false.
                    try {
                        if (isNeedCreate) {
                            Roster.getInstanceFor(getConnection()).createGroup(newGname).addEntry(entry);
                        } else {
                            Roster.getInstanceFor(getConnection()).getGroup(newGname).addEntry(entry);
                        }
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return isSuccess;
                    }
                } while (!Roster.getInstanceFor(getConnection()).getGroup(newGname).contains(entry));
                Log.v("changeUserGroup", xid + ",oldGname:" + oldGname + ",newGname" + newGname + ",true");
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Accepts a bare JID or a local part. 'u1' is looked up as 'u1@' plus the service name, for
     * example 'u1@host', and if that finds nothing the raw userId is tried as given. Returns false
     * when not connected or when the removal throws.
     */
    public boolean removeUser(String userId) {
        boolean isSuccess = false;
        if (getConnection() == null || !getConnection().isConnected()) {
            return isSuccess;
        }
        try {
            RosterEntry entry = null;
            if (userId.contains("@")) {
                entry = Roster.getInstanceFor(getConnection()).getEntry(userId);//通过BareJid查找rosterEntry
            } else {
                entry = Roster.getInstanceFor(getConnection()).getEntry(userId + "@" + getConnection().getServiceName());
            }
            if (entry == null) {
                entry = Roster.getInstanceFor(getConnection()).getEntry(userId);
            }
            Roster.getInstanceFor(getConnection()).removeEntry(entry);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public List<HashMap<String, String>> searchUsers(String sKey) {
        return null;
    }

    public void changeStateMessage(String state) {


    }

    /**
     * Loads the user's own vCard from the server and sets the file's bytes as the avatar. It also
     * writes the PHOTO field with the project Base64 encoding of the same bytes, then saves the
     * vCard back. Returns false when not connected, or when loading, reading or saving throws.
     */
    public boolean changeImage(File file) {
        boolean isSuccess = false;
        if (getConnection() == null || !getConnection().isConnected()) {
            return isSuccess;
        }
        try {
            VCard vcard = new VCard();
            vcard.load(getConnection());
            byte[] bytes = getFileBytes(file);
            String encodedImage = Base64.encode(bytes);
            vcard.setAvatar(bytes, "image/jpg");
            vcard.setField("PHOTO", "<TYPE>image/jpg</TYPE><BINVAL>"
                    + encodedImage + "</BINVAL>", true);
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    vcard.getAvatar());
            vcard.save(getConnection());
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Reads the file with one read call into a buffer sized from file.length(). A short read
     * throws IOException instead of returning partial data, and the finally block closes the
     * stream on both paths.
     */
    private byte[] getFileBytes(File file) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            int bytes = (int) file.length();
            byte[] buffer = new byte[bytes];
            int readBytes = bis.read(buffer);
            if (readBytes != buffer.length) {
                throw new IOException("Entire file not read");
            }
            return buffer;
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    public boolean deleteAccount() {
        return true;
    }

    public boolean changePassword(String newPassword) {
        return true;
    }

}
