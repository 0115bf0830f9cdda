package net.quaritor.mobicontrol.browser.bookmark;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for {@link WebBookmarkProcessor}.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface WebBookmark {
}
