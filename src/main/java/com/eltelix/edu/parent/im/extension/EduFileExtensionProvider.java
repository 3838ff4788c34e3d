/*
 * Turns an incoming EleduFilePackExtension element back into an EduFileExtension. It pulls parser
 * events until the matching end tag, takes the text of each fileContent child, and ignores any
 * other tags.
 */
package com.eltelix.edu.parent.im.extension;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EduFileExtensionProvider extends ExtensionElementProvider<EduFileExtension> {
    @Override
    public EduFileExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        EduFileExtension edu_elemtn = new EduFileExtension();
        // Logs the text at the parser's starting position before any events are read.
        Log.i("-parse--",""+parser.getText());
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                // If there are several fileContent children, each one overwrites the previous
                // value, so the last one wins.
                if ("fileContent".equals(parser.getName())) {
                    edu_elemtn.setFileContent(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Only the end tag named ELEMENT ends the loop; end tags of children such as
                // fileContent fall through, and the loop keeps reading.
                if (EduFileExtension.ELEMENT.equals(parser.getName())) {
                    return edu_elemtn;
                }
            }
        }
    }
}
