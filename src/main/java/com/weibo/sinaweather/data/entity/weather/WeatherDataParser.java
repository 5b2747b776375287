package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.b.a_2;
import com.google.gson.f;
import com.google.gson.g;
import com.google.gson.h;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.internal.bind.i;
import com.google.gson.k;
import com.google.gson.v;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @description：天气数据转换器
 */
public class WeatherDataParser {

    /**
     * Creates a new builder on every call, so nothing registered here carries over to the next
     * call. The result is read as a WeatherEntity.
     */
    public static WeatherEntity json(String data) {
        g builder = new g();
        // register the warning list deserializer
        Type warningListType = new a_2<List<WarningEntity>>() {
        }.getType();

        // The adapter must be a k, h or v, or the check below rejects it.
        Object object = new WarningListDeserializer();
        // argument check on the registered adapter
        com.google.gson.internal.a_2.a(object instanceof k || object instanceof h || object instanceof v);

        // The map entry is added only for an h, while the factory below is added in every case.
        if (object instanceof h) {
            builder.d_3.put(warningListType, (h) object);

        }
        a_2 typeToken = a_2.get(warningListType);
        // True only when the token's type is its own raw class.
        boolean matchRawType = typeToken.getType() == typeToken.getRawType();
        builder.e.add(new TreeTypeAdapter.SingleTypeFactory(object, typeToken, matchRawType));

        // collect the type adapter factories
        List<v> factories = new ArrayList<>(builder.e.size() + builder.f.size() + 3);
        // The builder.e entries are reversed so the last one added comes first, and they all
        // precede the reversed builder.f entries.
        factories.addAll(builder.e);
        Collections.reverse(factories);
        List<v> hierarchyFactories = new ArrayList<>(builder.f);
        Collections.reverse(hierarchyFactories);
        factories.addAll(hierarchyFactories);
        String datePattern = builder.h;
        int dateStyle = builder.i;
        int timeStyle = builder.j;
        // A null or blank pattern such as "  " counts as no pattern and falls through to the style
        // check.
        boolean hasDateTypeAdapter = !(datePattern == null || "".equals(datePattern.trim()));
        // The date adapters go last. The list was sized with 3 extra slots for exactly these
        // three.
        if (hasDateTypeAdapter) {
            com.google.gson.a_2 dateTypeAdapter = new com.google.gson.a_2(Date.class, datePattern);
            com.google.gson.a_2 timestampTypeAdapter = new com.google.gson.a_2(Timestamp.class, datePattern);
            com.google.gson.a_2 sqlDateTypeAdapter = new com.google.gson.a_2(java.sql.Date.class, datePattern);
            factories.add(i.a(Date.class, dateTypeAdapter));
            factories.add(i.a(Timestamp.class, timestampTypeAdapter));
            factories.add(i.a(java.sql.Date.class, sqlDateTypeAdapter));
        } else if (dateStyle != 2 && timeStyle != 2) {
            // Style-based adapters are added only when neither style equals 2.
            com.google.gson.a_2 dateTypeAdapter = new com.google.gson.a_2(Date.class, dateStyle, timeStyle);
            com.google.gson.a_2 timestampTypeAdapter = new com.google.gson.a_2(Timestamp.class, dateStyle, timeStyle);
            com.google.gson.a_2 sqlDateTypeAdapter = new com.google.gson.a_2(java.sql.Date.class, dateStyle, timeStyle);
            factories.add(i.a(Date.class, dateTypeAdapter));
            factories.add(i.a(Timestamp.class, timestampTypeAdapter));
            factories.add(i.a(java.sql.Date.class, sqlDateTypeAdapter));
        }

        // The raw builder.e and builder.f lists are passed along with the ordered factories.
        return new f(builder.a, builder.c, builder.d_3, builder.g, builder.k, builder.o, builder.m, builder.n, builder.p, builder.l, builder.b, builder.h, builder.i, builder.j, builder.e, builder.f, factories).a(data, WeatherEntity.class);
    }
}
