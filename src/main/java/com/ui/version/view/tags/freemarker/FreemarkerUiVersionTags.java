/*
 * Freemarker method that returns the version stored for a key, or else the second argument, the
 * configured default, or an empty string, in that order.
 */
package com.ui.version.view.tags.freemarker;

import com.ui.version.config.VersionConfig;
import com.ui.version.data.StaticVersionData;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class FreemarkerUiVersionTags implements TemplateMethodModel {

	@Override
	public String exec(List args) throws TemplateModelException {
		if (args == null || args.size() < 1) {
			throw new TemplateModelException("Wrong arguments");
		}
		
		String key = args.get(0).toString();
		String version = StaticVersionData.getVersion(key);

		if (version != null) {
			return version;
		}

		// The second argument wins over the configured default only when the key has no stored
		// version.
		if (args.size() > 1) {
			return args.get(1).toString();
		} else if (VersionConfig.getDefaultVersion() != null) {
			return VersionConfig.getDefaultVersion();
		}

		return "";
	}
}
