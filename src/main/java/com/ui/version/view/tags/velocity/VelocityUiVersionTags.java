/*
 * Velocity directive that writes the version stored for the path given as its first argument,
 * falling back to the second argument, then the configured default, then an empty string.
 */
package com.ui.version.view.tags.velocity;

import com.ui.version.config.VersionConfig;
import com.ui.version.data.StaticVersionData;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

public class VelocityUiVersionTags extends Directive {

	private static final String NAME = "xversion";

	@Override
	public String getName() {
		// When a tag name is configured it replaces "xversion", so templates must use that name
		// instead.
		return VersionConfig.getVelocityTagName() != null ? VersionConfig.getVelocityTagName() : NAME;
	}

	@Override
	public int getType() {
		// A LINE directive takes arguments but no body and no #end.
		return LINE;
	}

	@Override
	public boolean render(InternalContextAdapter context, Writer writer, Node node) throws IOException, ResourceNotFoundException,
			ParseErrorException, MethodInvocationException {

		// With no arguments the directive fails rather than writing anything.
		int len = node.jjtGetNumChildren();
		if (len < 1) {
			throw new RuntimeException("参数不能为空");
		}

		Node argNode = node.jjtGetChild(0);
		// The cast throws ClassCastException if the argument evaluates to something other than a
		// String.
		String path = (String) argNode.value(context);

		String version = StaticVersionData.getVersion(path);

		// the second argument is the fallback version
		if (version == null && len > 1) {
			argNode = node.jjtGetChild(1);
			// Evaluated only after the lookup fails; if this also yields null, the configured
			// default is used next.
			version = (String) argNode.value(context);
		}

		if (version == null) {
			version = VersionConfig.getDefaultVersion();
		}

		if (version == null) {
			version = "";
		}

		writer.write(version);

		return true;
	}
}
