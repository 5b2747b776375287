package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.i;
import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.o;
import com.google.gson.p;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @description WarningEntity list parser
 */
public class WarningListDeserializer implements k<List<WarningEntity>> {
    /**
     * Returns null for a null json, for an o, and for anything that is not an i.
     */
    @Override
    public List<WarningEntity> deserialize(l json, Type typeOfT, j context)
            throws p {
        if (json instanceof o) {
            return null;
        } else if (json instanceof i) {
            i array = json.h();
            // An empty array gives an empty list, not null.
            List<WarningEntity> warnings = new ArrayList<>();
            for (l ele : array) {
                o jo = ele.g();

                WarningEntity entity = new WarningEntity();

                // A missing key leaves that field null. The same holds for level and type, and
                // other entity fields stay at their defaults.
                l pubdateEntity = jo.a("pubdate");
                entity.setPubdate(pubdateEntity != null ? pubdateEntity.b() : null);

                l levelEntity = jo.a("level");
                entity.setLevel(levelEntity != null ? levelEntity.b() : null);

                l typeEntity = jo.a("type");
                entity.setType(typeEntity != null ? typeEntity.b() : null);

                warnings.add(entity);
            }

            return warnings;
        } else {
            return null;
        }
    }
}
