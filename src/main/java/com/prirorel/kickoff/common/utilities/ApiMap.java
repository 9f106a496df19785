package com.prirorel.kickoff.common.utilities;

import java.util.HashMap;

/**
 * An object's attributes as Gson reads them: untyped JSON numbers arrive as Double.
 */
public class ApiMap<K, V> extends HashMap<K, V> {
}
