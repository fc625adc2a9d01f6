/*
 * Matches query-item names against a list of CloudNode objects and their CloudQueryItem entries,
 * groups items by tag, and builds the strings and JSON used to send or show a cloud query. Most
 * lookups go through getCloudQueryItemFromAnalyzeType, which fills each item's exchange text with
 * setExchangetext and compares it to the requested name, filtered by the shared static
 * Common.CLOUD_TAG when that is set. The data source, display, order and image table helpers all
 * rest on that lookup. The tag helpers collect items into CloudTag objects, and
 * getCloudServiceFromTag turns a tag into a CloudService whose analyzeType_exchange joins the item
 * names with "、". The remaining methods format dates into year, quarter or day strings and pick
 * empty-result texts and query times.
 */
package com.garralin.cloudquery_cqhxjs.cloud.util;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.GwJSONObject;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAdvFuncViewEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.IntToSmallChineseNumber;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云查询工具类
 */
public class CloudUtil {
    /**
     * 将CloudService封装对象转换为JSON字符串
     */
    public static String changeNotArrayDateToJson(CloudService service) {
        // Builds one flat JSON object from the service fields and returns its text form; keys that
        // were put before any failure are still kept.
        JSONObject itemobj = new JSONObject();
        try {
            itemobj.put("id", service.id);
            // The missionId key is left out entirely when it is null or empty, so the receiver
            // sees no key rather than an empty value.
            if (!TextUtils.isEmpty(service.missionId)) {
                itemobj.put("missionId", service.missionId);
            }
            //展示至前台用的
            itemobj.put("anlysedisplay", service.analyzeType_choose);

            //真正发送服务用的
            itemobj.put("analyzetype", service.analyzeType_exchange);

            itemobj.put("range", service.wkt);
            // mj is stored as its string form, not as a JSON number.
            itemobj.put("mj", String.valueOf(service.mj));

            itemobj.put("width", service.picWidth);
            itemobj.put("height", service.picHeight);
        } catch (JSONException e) {
            // On JSONException the stack trace is printed and the object is still serialized with
            // the keys put so far.
            e.printStackTrace();
        }
        return itemobj.toString();
    }

    /**
     * 根据前缀和AnalyzeTypeTemporal集合拼接字符串，返回"前缀_时间、前缀_时间"
     *
     * @param prefix    ：查询项名称
     * @param temporals ：时间集合
     */
    public static String getAnalyzeTypeTemporalStr(String prefix, List<AnalyzeTypeTemporal> temporals) {
        // Each entry becomes prefix_date, and entries are joined with "、" and no leading
        // separator. For example, prefix P with two times gives "P_d1、P_d2". An empty list gives
        // "".
        StringBuffer sb = new StringBuffer();
        for (AnalyzeTypeTemporal temporal : temporals) {
            String date;
            try {
                // The time is parsed with the server format and rewritten with the exchange format
                // from Constant; if parsing fails, the raw time string is used unchanged.
                Date d = Constant.SDF_TEMPORAL_SERVER.parse(temporal.time);
                date = Constant.SDF_TEMPORAL_EXCHANGE.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
                date = temporal.time;
            }
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(prefix).append("_").append(date);
        }
        return sb.toString();
    }

    /**
     * 通过标签获取此标签下的服务项名称
     *
     * @param tag ：标签
     */
    public static String getCloudAnalyzeTypeStrFromTag(CloudTag tag) {
        // A null tag gives null; a non-null tag must have a non-null item list, which is iterated
        // directly.
        if (tag == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        List<CloudQueryItem> cloudQueryItemList = tag.getItems();
        for (CloudQueryItem cloudQueryItem : cloudQueryItemList) {
            // setExchangetext must run before getExchangeText so that the exchange text is filled
            // in; the joined names match what getCloudServiceFromTag stores.
            cloudQueryItem.setExchangetext();
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(cloudQueryItem.getExchangeText());
        }
        return sb.toString();
    }

    /**
     * 根据查询项名称及所在的检索范围名称找出服务项对象
     * 如果Common.CLOUD_TAG不为空，则需要符合tag也要和Common.CLOUD_TAG相同
     *
     * @param analyzeType ：查询项名称
     * @param nodes       ：检索范围对象集合
     */
    public static CloudQueryItem getCloudQueryItemFromAnalyzeType(String analyzeType, List<CloudNode> nodes) {
        // Returns null for empty nodes or an empty name. Otherwise the first match wins, taken in
        // node order and then item order, and null is returned when nothing matches.
        if (CollectionUtil.isEmpty(nodes) || TextUtils.isEmpty(analyzeType)) {
            return null;
        }
        for (CloudNode node : nodes) {
            if (node.getItems() == null) {
                continue;
            }
            for (CloudQueryItem cloudQueryItem : node.getItems()) {
                //生成服务项的交换名称，用于与查询项名称比较
                cloudQueryItem.setExchangetext();
                // With no global tag, any item whose exchange text equals the name matches. With a
                // global tag, the item's tag must also equal Common.CLOUD_TAG exactly.
                // setExchangetext runs on every item visited until the match.
                if (TextUtils.isEmpty(Common.CLOUD_TAG)) {
                    if (analyzeType.equals(cloudQueryItem.getExchangeText())) {
                        return cloudQueryItem;
                    }
                } else if (Common.CLOUD_TAG.equals(cloudQueryItem.getTag())) {
                    if (analyzeType.equals(cloudQueryItem.getExchangeText())) {
                        return cloudQueryItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 通过标签从检索范围查询出此标签包含的服务项列表
     *
     * @param tag   ：标签名
     * @param nodes ：检索范围对象集合
     */
    public static List<CloudQueryItem> getCloudQueryItemsByTag(String tag, List<CloudNode> nodes) {
        // The tag is matched by substring in getCloudTagFromNodes, so the returned list can hold
        // items whose tags only overlap the given tag. The result is null when nothing matched.
        CloudTag cloudTag = getCloudTagFromNodes(tag, nodes);
        if (cloudTag == null) {
            return null;
        }
        return cloudTag.getItems();
    }

    /**
     * 根据查询项名称以及标签，在检索范围中找出服务项对象列表
     *
     * @param analyzeTypes ：查询项名称，多个以“、”分隔
     * @param tag          ：标签名
     * @param nodes        ：检索范围对象集合
     */
    public static List<CloudQueryItem> getCloudQueryItemsFromAnalyzeTypes(String analyzeTypes, String tag, List<CloudNode> nodes) {
        // With an empty tag this delegates to the two-argument overload, so no tag filtering is
        // applied.
        List<CloudQueryItem> cloudQueryItems = null;
        if (TextUtils.isEmpty(tag)) {
            cloudQueryItems = getCloudQueryItemsFromAnalyzeTypes(analyzeTypes, nodes);
        } else {
            if (CollectionUtil.isEmpty(nodes) || TextUtils.isEmpty(analyzeTypes)) {
                return null;
            }
            CloudTag cloudTag = getCloudTagFromNodes(tag, nodes);
            if (cloudTag == null) {
                return null;
            }
            // split drops trailing empty strings, so input made only of separators gives an empty
            // array, and the method then returns null because cloudQueryItems is still unset.
            String[] analyzeTypesArr = analyzeTypes.split("、");
            if (analyzeTypesArr == null || analyzeTypesArr.length == 0) {
                return cloudQueryItems;
            }
            cloudQueryItems = new ArrayList<>();
            for (int i = 0; i < analyzeTypesArr.length; i++) {
                CloudQueryItem cloudQueryItem = getCloudQueryItemFromAnalyzeType(analyzeTypesArr[i], nodes);
                // Names that are not found are skipped, so the list can be empty. An item is kept
                // only if its tag equals the CloudTag's tag exactly, which is the first matched
                // item's tag, so items from other overlapping tags are dropped. The lookup is
                // still subject to Common.CLOUD_TAG.
                if (cloudQueryItem != null && cloudQueryItem.getTag().equals(cloudTag.getTag())) {
                    cloudQueryItems.add(cloudQueryItem);
                }
            }
        }

        return cloudQueryItems;
    }

    /**
     * 根据查询项名称找出检索范围中的服务项对象列表
     *
     * @param analyzeTypes ：查询项名称，多个以“、”分隔
     * @param nodes        ：检索范围对象集合
     */
    public static List<CloudQueryItem> getCloudQueryItemsFromAnalyzeTypes(String analyzeTypes, List<CloudNode> nodes) {
        // Returns null for empty nodes, an empty name string, or a string made only of "、".
        // Otherwise the result keeps the order of the names, skips unknown names, and repeats an
        // item when its name is repeated.
        if (CollectionUtil.isEmpty(nodes) || TextUtils.isEmpty(analyzeTypes)) {
            return null;
        }
        String[] analyzeTypesArr = analyzeTypes.split("、");
        if (analyzeTypesArr == null || analyzeTypesArr.length == 0) {
            return null;
        }
        List<CloudQueryItem> cloudQueryItems = new ArrayList<>();
        for (int i = 0; i < analyzeTypesArr.length; i++) {
            CloudQueryItem cloudQueryItem = getCloudQueryItemFromAnalyzeType(analyzeTypesArr[i], nodes);
            if (cloudQueryItem != null) {
                cloudQueryItems.add(cloudQueryItem);
            }
        }
        return cloudQueryItems;
    }

    /**
     * 从检索范围内标签获取与此标签的服务封装类
     *
     * @param tag ：标签
     */
    public static CloudService getCloudServiceFromTag(CloudTag tag) {
        // Only nodeId, tag and analyzeType_exchange are filled; the other service fields keep the
        // defaults set by the CloudService constructor. analyzeType_exchange is the same
        // "、"-joined exchange text that getCloudAnalyzeTypeStrFromTag builds.
        if (tag == null) {
            return null;
        }
        CloudService cloudService = new CloudService();
        cloudService.nodeId = tag.getNodeId();
        cloudService.tag = tag.getTag();

        StringBuffer sb = new StringBuffer();
        List<CloudQueryItem> cloudQueryItemList = tag.getItems();
        for (CloudQueryItem cloudQueryItem : cloudQueryItemList) {
            cloudQueryItem.setExchangetext();
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(cloudQueryItem.getExchangeText());
        }
        cloudService.analyzeType_exchange = sb.toString();
        return cloudService;
    }

    /**
     * 根据检索范围配置好的标签把服务数据封装为云查询服务对象列表
     *
     * @param nodes ：检索范围对象集合
     */
    public static List<CloudService> getCloudServicesFromNodes(List<CloudNode> nodes) {
        // Produces one CloudService per exact tag group. It returns null for empty nodes, and also
        // when no node has items, because getCloudTagsFromNodes then returns an empty list.
        List<CloudService> cloudServiceList = null;
        List<CloudTag> cloudTags = getCloudTagsFromNodes(nodes);
        if (CollectionUtil.isEmpty(cloudTags)) {
            return null;
        }
        cloudServiceList = new ArrayList<>();
        for (CloudTag cloudTag : cloudTags) {
            CloudService cloudService = getCloudServiceFromTag(cloudTag);
            if (cloudService != null) {
                cloudServiceList.add(cloudService);
            }
        }
        return cloudServiceList;
    }

    /**
     * 获取与标签对应的标签实体类
     *
     * @param tag   ：标签名
     * @param nodes ：检索范围对象集合
     */
    public static CloudTag getCloudTagFromNodes(String tag, List<CloudNode> nodes) {
        // Matching is by substring in both directions: tag "AB" matches item tags "ABC" and "A".
        // All matching items from all nodes go into one CloudTag, whose nodeId and tag come from
        // the first match only.
        CloudTag cloudTag = null;
        if (TextUtils.isEmpty(tag) || CollectionUtil.isEmpty(nodes)) {
            return cloudTag;
        }
        for (CloudNode node : nodes) {
            if (node.getItems() == null) {
                continue;
            }
            for (CloudQueryItem item : node.getItems()) {
                String itemTag = item.getTag();
                if (itemTag.contains(tag) || tag.contains(itemTag)) {
                    if (cloudTag == null) {
                        cloudTag = new CloudTag();
                        cloudTag.setNodeId(node.getId());
                        cloudTag.setTag(itemTag);
                        // A fresh CloudTag is given an empty item list here, so the add below
                        // always has a list to add to.
                        if (cloudTag.getItems() == null) {
                            cloudTag.setItems(new ArrayList<CloudQueryItem>());
                        }
                    }
                    cloudTag.getItems().add(item);
                }
            }
        }
        return cloudTag;
    }

    /**
     * 从检索范围对象中获取标签类对象集合
     *
     * @param nodes ：检索范围对象集合
     */
    public static List<CloudTag> getCloudTagsFromNodes(List<CloudNode> nodes) {
        // Groups items by exact tag equality, with groups in first-seen order. Each group's nodeId
        // is the id of the node where the tag first appeared, and items from later nodes with the
        // same tag join that group. Nodes without items are skipped, so the result can be an empty
        // list.
        List<CloudTag> cloudTags = null;
        if (CollectionUtil.isEmpty(nodes)) {
            return cloudTags;
        }
        cloudTags = new ArrayList<>();

        for (CloudNode node : nodes) {
            if (node.getItems() == null) {
                continue;
            }
            for (CloudQueryItem item : node.getItems()) {
                String tag = item.getTag();
                //如果已有此tag则加到此tag的ITems集合中，没有则新建tag加到此tag的items集合中
                CloudTag cloudTag = null;
                // Each tag is added to cloudTags only once, so at most one group can match here.
                for (CloudTag t : cloudTags) {
                    if (tag.equals(t.getTag())) {
                        cloudTag = t;
                    }
                }
                if (cloudTag == null) {
                    //创建
                    cloudTag = new CloudTag();
                    cloudTag.setNodeId(node.getId());
                    cloudTag.setTag(tag);
                    if (cloudTag.getItems() == null) {
                        cloudTag.setItems(new ArrayList<CloudQueryItem>());
                    }
                    cloudTags.add(cloudTag);
                }
                cloudTag.getItems().add(item);
            }
        }
        return cloudTags;
    }

    /**
     * 获取展示在匹配详情中的数据来源字符串
     *
     * @param analyzeType ：查询项名称
     * @param nodes       ：检索范围对象集合
     */
    public static String getDataSourceStr(String analyzeType, List<CloudNode> nodes) {
        // Returns "" when no item matches; otherwise the item's data source is passed to
        // StringUtil.getString with "" as its second argument.
        CloudQueryItem cloudQueryItem = getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
        return cloudQueryItem == null ? "" : StringUtil.getString(cloudQueryItem.getDatasource(), "");
    }

    /**
     * Builds a JSON object keyed by the names that CloudAnalyzeMode gives for modes 1 to 4,
     * holding the four strings in that order. A key is present only when its string is non-empty.
     * getModeAnalyzeTypeFromDisplay reads one value back using the same mode name as the key.
     */
    public static String getDisplayAnalyzeTypeJson(Context context,
                                                   String pxtj, String txfxtj,
                                                   String xguanjfxtj, String
                                                           otherAnalyzeTypes) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(pxtj)) {
                jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context,
                        1), pxtj);
            }
            if (!TextUtils.isEmpty(txfxtj)) {
                jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context,
                        2), txfxtj);
            }
            if (!TextUtils.isEmpty(xguanjfxtj)) {
                jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context,
                        3), xguanjfxtj);
            }
            if (!TextUtils.isEmpty(otherAnalyzeTypes)) {
                jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context,
                        4), otherAnalyzeTypes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 获取查询结果为“空”时的显示文本
     *
     * @param analyzeType ：查询项名称
     */
    public static String getEmptyImgText(String analyzeType) {
        // Returns null for an empty name. Exact names are tried first; otherwise the substring
        // checks in the default branch run in order and the first hit wins. For example, "X地灾隐患分析"
        // gives the hazard text, and an unlisted name N gives "查询范围内无" + N + "信息".
        String emptyImgText = null;
        if (TextUtils.isEmpty(analyzeType)) {
            return emptyImgText;
        }
        switch (analyzeType) {
            case "地类分析":
                emptyImgText = "查询范围内无土地分类信息";
                break;
            case "权属分析":
                emptyImgText = "查询范围内无土地权属信息";
                break;
            case "规划分析":
                emptyImgText = "查询范围内无土地规划信息";
                break;
            case "基本农田分析":
                emptyImgText = "查询范围内不涉及永久基本农田";
                break;
            case "审批备案分析":
                emptyImgText = "查询范围内无审批备案信息";
                break;
            case "自然保护区分析":
                emptyImgText = "查询范围内不涉及自然保护地";
                break;
            case "耕地等别分析":
                emptyImgText = "查询范围内无耕地等别信息";
                break;
            case "国情自然保护区分析":
                emptyImgText = "查询范围内无保护区(国情)信息";
                break;
            case "自然保护地(地方报备)分析":
                emptyImgText = "查询范围内无自然保护地(地方报备)信息";
                break;
            case "自然保护地_水(涉密)分析":
                emptyImgText = "查询范围内无自然保护地_水(涉密)信息";
                break;
            default:
                if (analyzeType.contains("地灾隐患分析")) {
                    emptyImgText = "查询范围内无地灾隐患点信息";
                } else if (analyzeType.contains("地灾风险等级分析")) {
                    emptyImgText = "查询范围内无地灾风险等级信息";
                } else if (analyzeType.contains("生态红线分析")) {
                    emptyImgText = "查询范围内无生态红线信息";
                } else if (analyzeType.contains("国家风景区分析")) {
                    emptyImgText = "查询范围内无国家风景区信息";
                } else if (analyzeType.contains("国家公园分析")) {
                    emptyImgText = "查询范围内无国家公园信息";
                } else if (analyzeType.contains("国家自然保护区分析")) {
                    emptyImgText = "查询范围内无国家自然保护区信息";
                } else if (analyzeType.contains("国情自然保护区分析")) {
                    emptyImgText = "查询范围内无保护区(国情)信息";
                } else if (analyzeType.contains("建设用地供应")) {
                    emptyImgText = "查询范围内无建设用地供应信息";
                } else if (analyzeType.contains("建设用地批准")) {
                    emptyImgText = "查询范围内无建设用地批准信息";
                } else if (analyzeType.contains("土地储备分析")) {
                    emptyImgText = "查询范围内无土地储备信息";
                } else {
                    emptyImgText = "查询范围内无" + analyzeType + "信息";
                }
                break;
        }

        return emptyImgText;
    }

    public static String getExchangeAnalyzeType(String pxtj, String txfxtj, String xguanjfxtj, String fatherAndFunctionAnalyzetype, StringBuilder sameCount) {
        // sameCount works as an output parameter. It is cleared first, so a reused builder carries
        // no old value, and then it receives the repeat count as decimal text.
        sameCount.setLength(0);
        int repeatCount = 0;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(pxtj)) {
            sb.append(pxtj).append("、");
        }
        //txfxtj不为空时，xguanjfxtj中已出现过的项不再重复添加，并记录重复个数
        if (!TextUtils.isEmpty(txfxtj)) {
            // Deduplication happens only when txfxtj is present. Each xguanjfxtj entry is checked
            // as a substring of everything built so far, including pxtj, and is then skipped and
            // counted. For example, pxtj "A", txfxtj "B" and xguanjfxtj "B、C" give "A、B、C" with
            // sameCount "1". An entry that is only part of a longer earlier name is also counted
            // as a repeat.
            sb.append(txfxtj).append("、");
            if (!TextUtils.isEmpty(xguanjfxtj)) {
                String[] arr = xguanjfxtj.split("、");
                if (arr != null && arr.length > 0) {
                    for (int i = 0; i < arr.length; i++) {
                        if (!sb.toString().contains(arr[i])) {
                            sb.append(arr[i]).append("、");
                        } else {
                            repeatCount++;
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(xguanjfxtj)) {
            // Without txfxtj, xguanjfxtj is appended whole, with no duplicate check and a repeat
            // count of 0.
            sb.append(xguanjfxtj).append("、");
        }
        if (!TextUtils.isEmpty(fatherAndFunctionAnalyzetype)) {
            sb.append(fatherAndFunctionAnalyzetype).append("、");
        }

        if (sb.length() > 0) {
            // Every part ends with "、", so removing the last character strips the trailing
            // separator. If all inputs are empty, the result is "".
            sb.deleteCharAt(sb.length() - 1);
        }
        sameCount.append(repeatCount);
        return sb.toString();
    }

    /**
     * 按时间类型返回格式化的时间字符串,比如按季度 2017-3-7 --> 2017年第一季度
     *
     * @param temporal     ：yyyy-M-d格式的时间
     * @param strYearTypes ："YYYY-J"、"YYYY"或"YYYY-MM-DD"
     */
    public static String getFormatTemporal(String temporal, String strYearTypes) {
        // Returns null for empty input, for a date without exactly three "-" parts, for a
        // non-numeric part or for an unknown type. The day is parsed for every type, so a bad day
        // part gives null even for "YYYY".
        String formatTime = null;
        if (TextUtils.isEmpty(temporal) || TextUtils.isEmpty(strYearTypes)) {
            return formatTime;
        }

        String[] arr = temporal.split("-");
        if (arr == null || arr.length != 3) {
            return formatTime;
        }

        try {
            int year = Integer.parseInt(arr[0]);
            int month = Integer.parseInt(arr[1]);
            int day = Integer.parseInt(arr[2]);
            if (strYearTypes.equals("YYYY-J")) {
                // (month + 2) / 3 maps months 1–3 to 1, 4–6 to 2, 7–9 to 3 and 10–12 to 4. For
                // example, 2017-3-7 gives (3+2)/3 = 1, and that quarter number goes through
                // IntToSmallChineseNumber.ToCH.
                int quarter = (month + 2) / 3;
                formatTime = String.format(Locale.getDefault(),
                        "%d年第%s季度", year,
                        IntToSmallChineseNumber.ToCH(quarter));
            } else if (strYearTypes.equals("YYYY")) {
                formatTime = String.format(Locale.getDefault(),
                        "%d年", year);
            } else if (strYearTypes.equals("YYYY-MM-DD")) {
                formatTime = String.format(Locale.getDefault(),
                        "%d年%d月%d日", year, month, day);
            }
        } catch (Exception ex) {
            return formatTime;
        }
        return formatTime;
    }

    /**
     * 获取影像表名
     */
    public static String getImageTableName(String analyzeType, List<CloudNode> nodes) {
        // Returns null when no item matches the name or when the item has no table content or no
        // image table; otherwise it returns that image table's name.
        CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
        String tablename = (queryItem != null && queryItem.getTableContentApp() != null && queryItem.getTableContentApp().getImageTable() != null) ? queryItem.getTableContentApp().getImageTable().getName() : null;
        return tablename;
    }

    public static String getImgTableName(CloudQueryItem queryItem) {
        String tableName = null;
        // Returns null for a null item or an empty table name; a name such as "roads" becomes
        // "roads_Image".
        if (queryItem == null ||
                TextUtils.isEmpty(queryItem.getTablename())) {
            return tableName;
        }
        //表名已含Image则直接使用，否则为要素表名+_Image
        tableName = queryItem.getTablename().contains("Image") ?
                queryItem.getTablename() : queryItem.getTablename() + "_Image";
        return tableName;
    }

    /**
     * 根据显示在前端的查询项JSON数据和查询类型编码获取对应的查询项名称
     *
     * @param json              ：展示在前端的查询类型JSON数据
     * @param cloudAnalyzemode: 查询类型标识
     */
    public static String getModeAnalyzeTypeFromDisplay(Context context, String json, int cloudAnalyzemode) {
        // Returns "" for empty JSON. On a JSON parse error the stack trace is printed and "" is
        // returned. The key read is the mode name from CloudAnalyzeMode, matching the keys written
        // by getDisplayAnalyzeTypeJson.
        String anlysedisplay = "";
        if (TextUtils.isEmpty(json)) {
            return anlysedisplay;
        }
        try {
            GwJSONObject anlysedisplayobj = new GwJSONObject(new JSONObject(json));
            anlysedisplay = anlysedisplayobj.getString(
                    CloudAnalyzeMode.getCloudAnalyzeModeName(context, cloudAnalyzemode), "null",
                    "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return anlysedisplay;
    }

    /**
     * 根据标签获取nodeId
     *
     * @param tag   ：标签
     * @param nodes ：检索范围对象集合
     */
    public static String getNodeIdByTag(String tag, List<CloudNode> nodes) {
        // Unlike getCloudTagFromNodes, matching here goes one way only: the item's tag must
        // contain the given tag. The result is the matching item's own nodeId rather than the
        // node's id, and the first match in node and item order wins.
        if (TextUtils.isEmpty(tag) || CollectionUtil.isEmpty(nodes)) {
            return null;
        }
        for (CloudNode node : nodes) {
            if (!CollectionUtil.isEmpty(node.getItems())) {
                for (CloudQueryItem item : node.getItems()) {
                    if (item.getTag().contains(tag)) {
                        return item.getNodeId();
                    }
                }
            }
        }

        return null;
    }

    /**
     * 根据查询项名称获取服务项Order
     *
     * @param analyzeType ：查询项名称
     * @param nodes       ：检索范围对象集合
     */
    public static int getOrder(String analyzeType, List<CloudNode> nodes) {
        CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
        // 99 is returned as the order when no item matches the name.
        return cloudQueryItem == null ? 99 : cloudQueryItem.getOrder();
    }

    /**
     * 获取时间所在季度的字符串,比如2017-3-7 --> 2017年第一季度
     */
    public static String getQuarterTemporal(String temporal) {
        // This is the same quarter formula as the "YYYY-J" branch of getFormatTemporal, but the
        // day part is not parsed, so any three-part date with a numeric year and month works. It
        // returns null otherwise.
        if (TextUtils.isEmpty(temporal)) {
            return null;
        }
        String formatTime = null;
        String[] arr = temporal.split("-");
        if (arr == null || arr.length != 3) {
            return null;
        }

        try {
            int year = Integer.parseInt(arr[0]);
            int month = Integer.parseInt(arr[1]);
            int quarter = (month + 2) / 3;
            formatTime = String.format(Locale.getDefault(), "%d年第%s季度",
                    year, IntToSmallChineseNumber.ToCH(quarter));
        } catch (Exception ex) {
            return null;
        }
        return formatTime;
    }

    /**
     * 获取查询时间
     */
    public static int getQueryTime(int analyzemode) {
        // Mode 1 gives 15, modes 2 and 3 give 2, mode 4 gives 5, and any other mode gives 0.
        int timeout = 0;
        switch (analyzemode) {
            case 1:
                timeout = 15;
                break;
            case 2:
            case 3:
                timeout = 2;
                break;
            case 4:
                timeout = 5;
                break;
            default:
                break;
        }

        return timeout;
    }

    /**
     * 获取查询时间
     */
    public static int getQueryTime(CloudAdvFuncViewEntity entity) {
        // This uses only the entity's analyzeMode, so it has the same mapping as the int overload;
        // a null entity throws.
        int timeout = getQueryTime(entity.analyzeMode);


        return timeout;
    }

    /**
     * 获取展示在匹配详情中的结果名称
     *
     * @param analyzeType ：查询项名称
     * @param nodes       ：检索范围对象集合
     */
    public static String getShowAnalyseResultStr(String analyzeType, List<CloudNode> nodes) {
        // Returns "" when no item matches the name; otherwise the item's display text is passed to
        // StringUtil.getString with "" as its second argument.
        CloudQueryItem cloudQueryItem = getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
        return cloudQueryItem == null ? "" : StringUtil.getString(cloudQueryItem.getDisplaytext(), "");

    }

    /**
     * 获取展示在匹配详情中的查询项名称
     *
     * @param analyzeType ：查询项名称
     * @param nodes       ：检索范围对象集合
     */
    public static String getShowAnalyseTypeStr(String analyzeType, List<CloudNode> nodes) {
        // Returns "" when no item matches the name; otherwise the item's display name is passed to
        // StringUtil.getString with "" as its second argument.
        CloudQueryItem cloudQueryItem = getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
        return cloudQueryItem == null ? "" : StringUtil.getString(cloudQueryItem.getDisplayname(), "");

    }
}
