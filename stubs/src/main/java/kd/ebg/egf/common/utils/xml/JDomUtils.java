/*
 * Stand-in for the host platform that loads this connector: its JDOM helpers.
 */
package kd.ebg.egf.common.utils.xml;

import java.io.StringReader;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {

    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    public static Element addChild(Element parent, String name, String text) {
        return addChild(parent, name).setText(text);
    }

    public static String root2StringWithoutXMLDeclaration(Element root, String charset) {
        Format format = Format.getCompactFormat().setEncoding(charset).setOmitDeclaration(true);
        return new XMLOutputter(format).outputString(root);
    }

    /** The text is already decoded, so it is parsed as it stands; the charset is not applied again. */
    public static Element string2Root(String text, String charset) {
        try {
            return new SAXBuilder().build(new StringReader(text)).getRootElement();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("XML parse error: " + e.getMessage());
        }
    }

    public static Element getChildElement(Element parent, String name) {
        return parent == null ? null : parent.getChild(name);
    }

    public static String getChildText(Element parent, String name) {
        return parent == null ? null : parent.getChildText(name);
    }
}
