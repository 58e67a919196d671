/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/** The image targets of a data set XML file: each ImageTarget element's name and size ("w h"). */
public class DataSet {
	private Map<String, ImageTarget> mTargets;
	volatile boolean mActive;

	/** False when the file is missing, unreadable or names no target. */
	public synchronized boolean load(String path, int storageType) {
		// The storage type is ignored here. Vuforia resolves the path by it.
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
					.getElementsByTagName("ImageTarget");
			Map<String, ImageTarget> targets = new HashMap<String, ImageTarget>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				String[] size = element.getAttribute("size").trim().split("\\s+");
				String name = element.getAttribute("name");
				targets.put(name, new ImageTarget(name, new Vec2F(Float.parseFloat(size[0]), Float.parseFloat(size[1]))));
			}
			if (targets.isEmpty()) {
				return false;
			}
			mTargets = targets;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isActive() {
		return mActive;
	}

	synchronized boolean isLoaded() {
		return mTargets != null;
	}

	synchronized ImageTarget getTarget(String name) {
		return mTargets == null ? null : mTargets.get(name);
	}
}
