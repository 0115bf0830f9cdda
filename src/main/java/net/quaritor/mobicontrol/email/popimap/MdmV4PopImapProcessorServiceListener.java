/*
 * Registers a POP/IMAP processor listener on the popimap processor and email error processor bus
 * channels, driving the V4 processor service. The class has only an injected constructor, so all
 * handling comes from BasePopImapProcessorServiceListener. This class decides which processor
 * service the base listener uses, along with the configuration storage, execution pipeline and
 * logger.
 */
package net.quaritor.mobicontrol.email.popimap;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.EmailConfigurationStorage;
import net.quaritor.mobicontrol.email.popimap.processor.BasePopImapProcessorServiceListener;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

import org.jetbrains.annotations.NotNull;

@Subscribe({
        @To("net.quaritor.mobicontrol.email.popimap.Processor"),
        @To("net.quaritor.mobicontrol.email.error.Processor")
})
public class MdmV4PopImapProcessorServiceListener extends BasePopImapProcessorServiceListener {

    @Inject
    public MdmV4PopImapProcessorServiceListener(@NotNull MdmV4PopImapProcessorService processorService,
                                                @NotNull EmailConfigurationStorage readerRegistry,
                                                @NotNull ExecutionPipeline executionPipeline,
                                                @NotNull Logger logger) {
        super(processorService, readerRegistry, executionPipeline, logger);
    }
}
