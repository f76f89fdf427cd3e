package com.oblazo.android.push.models;

import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.commons.models.CoreTopic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Class that represents the topic entities.</p>
 */
public class Topic extends CoreTopic {

    public Topic() {
    }

    /**
     * Constructor de clase de topics
     *
     * @param code       Topic code
     * @param name       Topic name
     * @param visible    Define uf the topic is visible
     * @param subscribed Define if the topic is subscribed
     * @param parentCode Topic parent code
     * @param channel    Channel in which this topic is included
     */
    public Topic(String code, String name, boolean visible, boolean subscribed, String parentCode, Channel channel) {
        setCode(code);
        setName(name);
        setVisible(visible);
        setSubscribed(subscribed);
        setParentCode(parentCode);
        setChannel(channel);
    }

    //region JSON Parse to Objects

    /**
     * Get a Topic class object from a JSON
     *
     * @param jsonData JSONObject with the topic fields
     * @return Topic Object
     */
    public static Topic topicFromJson(JSONObject jsonData) {
        Topic topic = new Topic();
        if (null != jsonData) {
            try {
                if (jsonData.has("code")) {
                    topic.setCode(jsonData.getString("code"));
                }
                if (jsonData.has("name")) {
                    topic.setName(jsonData.getString("name"));
                }
                // getBoolean accepts true and false or the strings "true" and "false". Other
                // values throw, which skips the remaining fields and the channel.
                if (jsonData.has("visible")) {
                    topic.setVisible(jsonData.getBoolean("visible"));
                }
                if (jsonData.has("subscribed")) {
                    topic.setSubscribed(jsonData.getBoolean("subscribed"));
                }
                if (jsonData.has("parentCode")) {
                    topic.setParentCode(jsonData.getString("parentCode"));
                }
                // The channel is always PUSH whatever the JSON says, but it is set only if no
                // earlier field threw.
                topic.setChannel(Channel.PUSH);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return topic;
    }

    /**
     * Obtiene el JSONObject de una clase Topic
     *
     * @param topic Topic a pasar a JSOn
     * @return JSONObject with the topic fields
     */
    public static JSONObject jsonFromTopic(Topic topic) {
        JSONObject jsonData = new JSONObject();
        try {
            // put with a null value removes the key, so a topic with a null code, name or
            // parentCode serializes without that key.
            jsonData.put("code", topic.getCode());
            jsonData.put("name", topic.getName());
            jsonData.put("visible", topic.getVisible());
            jsonData.put("subscribed", topic.getSubscribed());
            jsonData.put("parentCode", topic.getParentCode());
            jsonData.put("channel", topic.getChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Obtain the topics from JSON format
     *
     * @param jsonTopics JSONObject with topics
     * @return Topic array
     */
    public static Topic[] topicArrayFromJson(JSONObject jsonTopics) {
        // A null input or one lacking both keys gives an empty array, never null.
        Topic[] topics = new Topic[0];
        if (null != jsonTopics) {
            try {
                // When both keys are present, "topics" wins and "data" is ignored.
                if (jsonTopics.has("topics")) {
                    JSONArray jsonArray = jsonTopics.getJSONArray("topics");
                    topics = new Topic[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The array is allocated before the loop, so if one element fails, it and
                        // all later slots stay null in the returned array.
                        topics[i] = topicFromJson(jsonArray.getJSONObject(i));
                    }
                } else if (jsonTopics.has("data")) {
                    JSONArray jsonArray = jsonTopics.getJSONArray("data");
                    topics = new Topic[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        topics[i] = topicFromJson(jsonArray.getJSONObject(i));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return topics;
    }

    /**
     * Obtain in json format from the array of topics
     */
    public static JSONArray jsonArrayFromTopicArray(Topic[] topics) {
        // topics must not be null; an empty array gives an empty JSONArray.
        JSONArray jsonArray = new JSONArray();

        for (Topic topic : topics) {
            jsonArray.put(jsonFromTopic(topic));
        }

        return jsonArray;
    }

    //endregion
}
