// Stand-in for the app's WCF services (not part of the app): reads and writes the app's task XML
// (TaskWithData.saveToXml / loadFromXml: Task > DataItems > DataItem | GroupDataItem > ItemGroup),
// the payload of the IntegrationWorkflow "SS App.*" requests and answers.
package standin;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

final class TaskXml {
	/** A group of data items (a Task's DataItems or an ItemGroup). */
	static final class Items {
		final StringBuilder xml = new StringBuilder();

		Items item(String name, Object value) {
			xml.append("<DataItem name=\"").append(Xml.escape(name)).append("\" type=\"string\">")
					.append(Xml.escape(value == null ? "" : value.toString())).append("</DataItem>");
			return this;
		}

		Items group(String name, List<Items> itemGroups) {
			xml.append("<GroupDataItem name=\"").append(Xml.escape(name)).append("\">");
			int id = 1;
			for (Items g : itemGroups)
				xml.append("<ItemGroup id=\"").append(id++).append("\" allowEdit=\"false\" allowRemove=\"false\" selected=\"false\">")
						.append(g.xml).append("</ItemGroup>");
			xml.append("</GroupDataItem>");
			return this;
		}
	}

	private TaskXml() {
	}

	static String task(String userName, String formTypeName, Items items) {
		return "<Task id=\"" + UUID.randomUUID() + "\" userName=\"" + Xml.escape(userName) + "\" createdAt=\""
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")) + "\" formTypeId=\"\" formTypeName=\""
				+ Xml.escape(formTypeName) + "\" isScheduled=\"false\" isMandatory=\"false\"><DataItems>" + items.xml
				+ "</DataItems><Attachments/><Flags/></Task>";
	}

	/** The task's top-level data items by name (value text, or displayValue when there is no text). */
	static Map<String, String> values(String taskXml) {
		Map<String, String> m = new LinkedHashMap<>();
		if (taskXml == null || taskXml.trim().isEmpty())
			return m;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element task = f.newDocumentBuilder().parse(new ByteArrayInputStream(Soap.utf8(taskXml))).getDocumentElement();
			Element dataItems = first(task, "DataItems");
			for (Element e : elements(dataItems))
				if (e.getTagName().equals("DataItem")) {
					String v = e.getTextContent();
					m.put(e.getAttribute("name"), v.isEmpty() ? e.getAttribute("displayValue") : v);
				}
		} catch (Exception e) {
			throw new Soap.Fault(50000, "The request data is not task XML: " + e.getMessage());
		}
		return m;
	}

	private static Element first(Element parent, String name) {
		for (Element e : elements(parent))
			if (e.getTagName().equals(name))
				return e;
		return null;
	}

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<>();
		if (parent == null)
			return list;
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}
}
