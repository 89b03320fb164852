package edge.jackson.support;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * A Gosu-friendly version of {@link SimpleModule}.
 *
 * Subclasses override the method {@link GosuSimpleModuleBase#doSetupModule(Module.SetupContext)}
 * instead of overriding {@link Module#setupModule(Module.SetupContext)}.
 */
abstract public class GosuSimpleModuleBase extends SimpleModule {

	/**
	 * Calls super first so registrations made on the SimpleModule itself are applied before the
	 * subclass hook runs.
	 */
	@Override
	public void setupModule(Module.SetupContext context) {
		super.setupModule(context);
		doSetupModule(context);
	}

	/**
	 * Called once per module registration, after the base registration.
	 */
	abstract protected void doSetupModule(Module.SetupContext context);
}
