/*
 * Reads a custom data value by evaluating an XPath expression against an XML file. First the path
 * and the XP query parameter are checked for being non-empty. The file is then parsed into a DOM,
 * with external entity loading turned off where the parser allows it and the encoding taken from
 * FileUtils. The compiled expression is evaluated to a string. Every parser, I/O or XPath failure
 * is rethrown as a CustomDataReaderException naming the file or the expression.
 */
package net.quaritor.mobicontrol.customdata;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.quaritor.mobicontrol.util.FileUtils;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlCustomDataReader implements CustomDataReader {
	/**
	 * Query parameter name that holds the XPath expression.
	 */
	public static final String XPATH = "XP";

	private static final String[] EXTERNAL_ENTITY_FEATURES = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"
	};

	@Override
	public CustomData read(CustomDataConfig config)
			throws CustomDataReaderException {
		validate(config);
    	return new CustomData(
                config.getName(),
                getValue(config.getPath(), config.getParameter(XPATH))
        );
	}
	
	private void validate(CustomDataConfig config)
			throws CustomDataReaderException {
		if (TextUtils.isEmpty(config.getPath())) {
			throw new CustomDataReaderException(
					"File path parameter for custom data XML is empty.");
		}
		if (TextUtils.isEmpty(config.getParameter(XPATH))) {
			throw new CustomDataReaderException(
					"XPath parameter for custom data XML is empty.");
		}
	}

	// Turns off loading of external entities where the parser supports it
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		factory.setExpandEntityReferences(false);
		// Each feature is tried separately, so a parser lacking one still gets the others turned
		// off.
		for (String feature : EXTERNAL_ENTITY_FEATURES) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
		}
	}

	private String getValue(String fileName, String xPath)
			throws CustomDataReaderException {
		String value = null;
		InputStream in = null;
        try {
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			disableExternalEntities(factory);
			in = new FileInputStream(fileName);
			final String encoding = FileUtils.determineFileEncoding(fileName);
			InputSource is = new InputSource(in);
			// The encoding is set explicitly on the InputSource rather than left to the parser's
			// own detection.
			is.setEncoding(encoding);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document doc = builder.parse(is);
			final XPath xp = XPathFactory.newInstance().newXPath();
			final XPathExpression expr = xp.compile(xPath);
			// evaluate(doc) returns the string value of the result. For a node set this is the
			// first node's text, and no match gives "". Example: "/config/server/@host" returns
			// that attribute's text.
			value = expr.evaluate(doc);
        } catch (final ParserConfigurationException ex) {
        	throw new CustomDataReaderException(
        			"Failed to parse XML file(ParserConfigurationException) " + fileName, ex);
        } catch (final SAXException ex) {
        	throw new CustomDataReaderException(
        			"Failed to parse XML file(SAXException) " + fileName, ex);
        } catch (final IOException ex) {
        	throw new CustomDataReaderException(
        			"Failed to parse XML file(IOException) " + fileName, ex);
        } catch (final XPathExpressionException ex){
        	throw new CustomDataReaderException(
        			"Failed to evaluate XPath(XPathExpressionException) " + xPath, ex);
        } finally {
			// The stream is closed on every path, including after a failure. A failure while
			// closing is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
					// nothing to do on close failure
				}
			}
        }
        return value;
	}
}
