package com.aldelin.sgcp.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 读取模块配置 XML（res/raw/moudles*.xml）
 */
public class ModuleXmlReader {
	private InputStream input;
	private Document document;

	public ModuleXmlReader(InputStream input) {
		this.input = input;
	}

	public Document getDocument() throws Exception {
		return parse();
	}

	public Document parse() throws Exception {
		if (document == null) {
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
			} finally {
				input.close();
			}
		}
		return document;
	}
}
