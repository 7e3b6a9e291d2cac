package org.galdarix.uhome.checkstyle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class Merger {

	public void merge(File output, File... reports) {
		Document document = DocumentHelper.createDocument();
		Element checkstyle = document.addElement("checkstyle");
		if (reports != null) {
			for (File report : reports) {
				copyElement(checkstyle, report);
			}
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = null;
		try {
			if (!output.exists()) {
				File parent = output.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				output.createNewFile();
			}
			// The stream's charset matches the encoding declared by the format.
			writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(output), "UTF-8"), format);
			writer.write(document);
			writer.flush();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					// A failure on close is ignored.
					writer.close();
				} catch (IOException e) {}
			}
		}
	}

	private void copyElement(Element checkstyle, File file) {
		if (file != null && file.exists()) {
			try {
				SAXReader reader = new SAXReader();
				// Do not resolve external entities or DTDs
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document document = reader.read(file);
				Element root = document.getRootElement();
				// The version comes from the first parsed report and is replaced only while it is
				// still blank.
				if (StringUtils.isBlank(checkstyle.attributeValue("version"))) {
					String version = root.attributeValue("version");
					checkstyle.addAttribute("version", version);
				}
				for (Iterator<Element> iterator = root.elementIterator(); iterator.hasNext(); ) {
					Element element = iterator.next();
					// dom4j refuses an element that already has a parent, so a detached copy is
					// added.
					checkstyle.add(element.createCopy());
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}

}
