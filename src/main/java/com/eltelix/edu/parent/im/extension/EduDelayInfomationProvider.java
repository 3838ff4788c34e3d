/*
 * Lets Smack's delay-information parsing read timestamps with XmppDateTime.parseDate, which
 * accepts the XMPP date and time formats.
 */
package com.eltelix.edu.parent.im.extension;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;
import org.jxmpp.util.XmppDateTime;

public class EduDelayInfomationProvider extends DelayInformationProvider {
    @Override
    protected Date parseDate(String timestamp) throws ParseException {
        return XmppDateTime.parseDate(timestamp);
    }
}
