// Stand-in for WTHIT's @WailaPlugin: marks a plugin class for WTHIT to find.
package mcp.mobius.waila.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WailaPlugin {
    String id();

    String[] required();

    IPluginInfo.Side side();
}
