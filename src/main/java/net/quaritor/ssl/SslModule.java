package net.quaritor.ssl;

import net.quaritor.mobicontrol.module.Id;

/**
 * The agent's TLS: its certificate stores, trust checkers and trust dialogs.
 */
@Id("ssl")
public class SslModule extends BaseSslModule {
}
