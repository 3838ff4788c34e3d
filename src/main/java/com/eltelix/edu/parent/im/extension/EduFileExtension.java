/*
 * Defines a custom XMPP extension element that carries a single text payload, fileContent, under
 * its own element name and namespace. toXML serialises it with the content escaped for XML, and
 * EduFileExtensionProvider reads that same shape back.
 */
package com.eltelix.edu.parent.im.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

public class EduFileExtension implements ExtensionElement {
    public static final String ELEMENT = "EleduFilePackExtension";
    public static final String NAMESPACE = "file.eledu.com.cn";

    private String fileContent;

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    /**
     * 自定义xml
     * @return xml
     */
    @Override
    public CharSequence toXML() {
        // For content "abc" this yields <EleduFilePackExtension
        // xmlns="file.eledu.com.cn"><fileContent>abc</fileContent></EleduFilePackExtension>. The
        // content is escaped for XML.
        return createContinueString(
                "<", ELEMENT, " xmlns=\"", NAMESPACE, "\"", ">",
                "<fileContent>", String.valueOf(StringUtils.escapeForXML(getFileContent())), "</fileContent>",
                "</", ELEMENT, ">");
    }

    /**
     * Joins the pieces in argument order; with no arguments it returns an empty string.
     */
    public String createContinueString(String... string) {
        StringBuffer sb = new StringBuffer();
        for (String s : string) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Every instance returns the same hash, because only the fixed element name and namespace feed
     * into it and fileContent does not.
     */
    @Override
    public int hashCode() {
        return ELEMENT.hashCode() + NAMESPACE.hashCode();
    }

    @Override
    public String toString() {
        // Gives the same text for every instance, the element name directly followed by the
        // namespace.
        return ELEMENT + NAMESPACE;
    }
}
