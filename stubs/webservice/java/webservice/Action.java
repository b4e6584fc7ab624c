// Stand-in for the app's webservice: one action of it (the "?q=ACTION" the app posts to).
package webservice;

import java.util.Map;

public interface Action {
    /** Answers the posted form fields; the core turns the result into the JSON reply. */
    Object handle(Map<String, String> form) throws Exception;
}
