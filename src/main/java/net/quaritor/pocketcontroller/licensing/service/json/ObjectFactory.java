/*
 * Wraps one Gson instance set up for the licensing service's JSON. Dates use the "/Date(millis)/"
 * form through the inner adapter, and field names are written and read with a capital first
 * letter. Null fields are written out instead of skipped. The instance is built once in the
 * constructor and shared by serialize, deserialize and isJsonValid, so all three follow the same
 * date and naming rules.
 */
package net.quaritor.pocketcontroller.licensing.service.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;

@SuppressWarnings("UnusedDeclaration")
public class ObjectFactory {

    private final Logger logger;
    private Gson gson;


    @Inject
    public ObjectFactory(Logger logger) {
        this.logger = logger;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        // For example, numberOfDevicesAllowed appears in the JSON as NumberOfDevicesAllowed.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        // Without this, a RegistrationResult with a null error would leave the Error key out
        // entirely.
        gsonBuilder.serializeNulls();
        gson = gsonBuilder.create();

    }

    public String serialize(Object object) {
        // Uses the runtime class, so a subclass's own fields are written as well.
        return gson.toJson(object, object.getClass());
    }

    public <T> T deserialize(String jsonString, Class<T> type) throws JsonParseException {
        return gson.fromJson(jsonString, type);
    }

    public boolean isJsonValid(String jsonString) {
        boolean valid;

        try {
            // Only malformed syntax counts as invalid; any other exception propagates to the
            // caller.
            gson.fromJson(jsonString, Object.class);
            valid = true;
        } catch (JsonSyntaxException e) {
            valid = false;
        }

        return valid;
    }

    // Converts dates to and from the "/Date(millis)/" form, dropping any "-offset" suffix on read
    @SuppressWarnings("TypeMayBeWeakened")
    public class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

        @SuppressWarnings("SpellCheckingInspection")
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // For example, "/Date(1400000000000-0500)/" splits to "1400000000000-0500)/", then to
            // "1400000000000". The final split on ")" handles input that has no offset.
            String timeString = json.getAsString().split("\\(", 2)[1].split("-", 2)[0].split("\\)", 2)[0];
            return new Date(Long.parseLong(timeString));
        }

        @SuppressWarnings("SpellCheckingInspection")
        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            // For example, a date at 0 millis becomes "/Date(0)/".
            return new JsonPrimitive("/Date(" + date.getTime() + ")/");
        }
    }

}
