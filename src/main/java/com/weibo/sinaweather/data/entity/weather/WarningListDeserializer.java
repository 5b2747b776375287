/*
 * Builds WarningEntity objects by hand from the warning JSON, reading only the keys pubdate, level
 * and type from each element. Once WeatherDataParser registers it, Gson calls it wherever a
 * List<WarningEntity> is expected. A JSON object sent in place of the array then yields null
 * instead of a type mismatch that would fail the whole parse.
 */
package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @description WarningEntity list parser
 */
public class WarningListDeserializer implements JsonDeserializer<List<WarningEntity>> {
    /**
     * Returns null for a null json, for a JsonObject, and for anything that is not a JsonArray.
     */
    @Override
    public List<WarningEntity> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json instanceof JsonObject) {
            return null;
        } else if (json instanceof JsonArray) {
            JsonArray array = json.getAsJsonArray();
            List<WarningEntity> warnings = new ArrayList<>();
            for (JsonElement ele : array) {
                // Each array element must be a JSON object; getAsJsonObject throws on any other
                // element, which ends the parse.
                JsonObject jo = ele.getAsJsonObject();

                WarningEntity entity = new WarningEntity();

                // An absent key makes get return null, so that field stays null; for example
                // {"level":"red"} yields null pubdate and type.
                JsonElement pubdateEntity = jo.get("pubdate");
                entity.setPubdate(pubdateEntity != null ? pubdateEntity.getAsString() : null);

                JsonElement levelEntity = jo.get("level");
                entity.setLevel(levelEntity != null ? levelEntity.getAsString() : null);

                JsonElement typeEntity = jo.get("type");
                entity.setType(typeEntity != null ? typeEntity.getAsString() : null);

                warnings.add(entity);
            }

            return warnings;
        } else {
            return null;
        }
    }
}
