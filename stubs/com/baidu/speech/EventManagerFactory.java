// Stand-in for the Baidu speech SDK's factory, which no registry serves; get(name) hands a caller
// the engine last created under that name ("asr", "wp").
package com.baidu.speech;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EventManagerFactory {

    private static final Map<String, EventManager> created = new HashMap<>();

    public static EventManager create(Context context, String name) {
        EventManager manager = new EventManager();
        created.put(name, manager);
        return manager;
    }

    public static EventManager get(String name) {
        return created.get(name);
    }
}
