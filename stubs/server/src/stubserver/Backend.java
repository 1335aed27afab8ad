// Stand-in for the app's backend web services (Manifast.php, Page.php, Demanddelivery.php): each method
// the app sends, answered from the server's state and the request, changing the state as the real one would.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Backend {
    /** Order statuses 1-8 as the app names them. */
    static final String[] STATUS = {"", "placed", "accepted by the admin", "accepted by a rider", "picked up",
        "shipped", "delivered", "cancelled by the admin", "cancelled by the customer"};
    /** Profile field names whose rider key differs. */
    static final Map<String, String> FIELD_KEY = Map.of("phoneNumber", "phone", "vehicles", "vehicleTypeId",
            "profileImage", "profilePic");

    private Backend() {
    }

    static String call(Map<String, Object> st, String file, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> manifest = (Map<String, Object>) st.get("manifest");
        Map<String, Object> appData = (Map<String, Object>) manifest.get("appData");
        boolean knownApp = appData.get("appId").equals(p.get("appId"));
        if (file.equals("Manifast.php")) {
            if (!knownApp) {
                return json("status", "failure", "msg", "Unknown app");
            }
            return appData.get("version").equals(p.get("prevVersion")) ? "null\n" : StubServer.GSON.toJson(manifest);
        }
        if (file.equals("Page.php")) {
            return knownApp ? StubServer.GSON.toJson(st.get("page")) : json("status", "failure", "msg", "Unknown app");
        }
        if (!file.equals("Demanddelivery.php") || !knownApp) {
            return fail("Unknown app or service");
        }
        String method = p.getOrDefault("method", "");
        if (method.equals("deliveryBoyLogin")) {
            return login(st, p);
        }
        if (method.equals("forgotDeliveryBoyPassword")) {
            Map<String, Object> rider = find(st, "riders", "email", p.getOrDefault("email", "").trim());
            return rider == null ? fail("No rider is registered with this email")
                    : json("status", "1", "msg", "Password reset instructions have been sent to " + rider.get("email"),
                    "data", Map.of("email", rider.get("email")));
        }
        if (method.equals("getParticularOrderDeliveryInDetail")) {
            Map<String, Object> order = find(st, "orders", "orderId", p.get("orderId"));
            return order == null ? fail("Order not found") : json("status", "1", "data", view(st, order));
        }
        Map<String, Object> rider = find(st, "riders", "deliveryBoyId", p.get("deliveryBoyId"));
        if (method.equals("contactAdmin")) {
            rider = find(st, "riders", "appUserId", p.get("appUserId"));
        }
        if (rider == null) {
            return fail("Rider not found, please log in again");
        }
        if (!p.getOrDefault("lat", "").isEmpty() && !p.getOrDefault("long", p.getOrDefault("longi", "")).isEmpty()) {
            rider.put("lat", p.get("lat"));
            rider.put("long", p.getOrDefault("long", p.get("longi")));
        }
        switch (method) {
            case "deliveryBoyLogout":
                rider.put("loginLogoutStatus", "0");
                rider.put("availibityStatus", "0");
                return json("status", "1", "msg", "You have been logged out");
            case "deliveryBoyUpdateLocation":
                rider.put("availibityStatus", p.getOrDefault("availibityStatus", rider.get("availibityStatus").toString()));
                rider.put("loginLogoutStatus", p.getOrDefault("loginLogoutStatus", rider.get("loginLogoutStatus").toString()));
                return json("status", "1", "msg", "1".equals(rider.get("availibityStatus")) ? "You are online" : "You are offline",
                        "data", publicRider(rider));
            case "getCurrentDeliveries":
                return orders(st, rider, 1, 5, p);
            case "deliveryBoyOrderHistory":
                return orders(st, rider, 6, 8, p);
            case "contactAdmin":
                if (p.getOrDefault("subject", "").isBlank() || p.getOrDefault("comment", "").isBlank()) {
                    return fail("Subject and comment are required");
                }
                Map<String, Object> message = new LinkedHashMap<>(p);
                message.remove("method");
                ((List<Object>) st.get("messages")).add(message);
                return json("status", "1", "msg", "Your message has been sent to the admin");
            case "getDriveProfile":
                return json("status", "1", "data", profile(st, rider));
            case "customRegisterDeliveryBoy":
                return saveProfile(st, rider, p, files);
            case "deliveryBoyChangePassword":
                if (!rider.get("password").equals(p.get("oldPassword"))) {
                    return fail("The old password is not correct");
                }
                if (p.getOrDefault("newPassword", "").isEmpty()) {
                    return fail("The new password is required");
                }
                rider.put("password", p.get("newPassword"));
                return json("status", "1", "msg", "Your password has been changed");
            case "deliveryboyAcceptOrder":
            case "deliveryboyDeclineOrder":
            case "deliveryboyPickedOrder":
            case "deliveryboyShippedOrder":
            case "deliveryboyDeliveredOrder":
                return step(st, rider, method, p);
            default:
                return fail("Unknown method " + method);
        }
    }

    static String login(Map<String, Object> st, Map<String, String> p) {
        Map<String, Object> rider = find(st, "riders", "email", p.getOrDefault("email", "").trim());
        if (rider == null || !rider.get("password").equals(p.getOrDefault("password", "").trim())) {
            return fail("Invalid email or password");
        }
        rider.put("loginLogoutStatus", "1");
        for (String key : new String[] {"lat", "long", "deviceToken", "deviceType", "deviceId", "deviceName"}) {
            if (!p.getOrDefault(key, "").isEmpty()) {
                rider.put(key, p.get(key));
            }
        }
        return json("status", "1", "msg", "Welcome " + rider.get("firstName"), "data", publicRider(rider));
    }

    static Map<String, Object> publicRider(Map<String, Object> rider) {
        Map<String, Object> data = new LinkedHashMap<>(rider);
        data.remove("password");
        return data;
    }

    /** The rider's orders with a status from min to max, filtered by the history's dates and payment mode. */
    static String orders(Map<String, Object> st, Map<String, Object> rider, int min, int max, Map<String, String> p) {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d-M-yyyy");
        LocalDate from = p.getOrDefault("fromTimestamp", "").isEmpty() ? LocalDate.MIN : LocalDate.parse(p.get("fromTimestamp"), day);
        LocalDate to = p.getOrDefault("toTimestamp", "").isEmpty() ? LocalDate.MAX : LocalDate.parse(p.get("toTimestamp"), day);
        if (from.isAfter(to)) {
            return fail("The from date must not be after the to date");
        }
        String cashMode = p.getOrDefault("cashMode", "");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> order : (List<Map<String, Object>>) st.get("orders")) {
            int status = Integer.parseInt(order.get("orderStatus").toString());
            LocalDate added = LocalDate.parse(order.get("addedon").toString().substring(0, 10));
            boolean cash = "payAtCounter".equals(((Map<String, Object>) order.get("paymentDetail")).get("paymentMethod"));
            if (rider.get("deliveryBoyId").equals(order.get("deliveryBoyId")) && status >= min && status <= max
                    && !added.isBefore(from) && !added.isAfter(to)
                    && (cashMode.isEmpty() || cashMode.equals(cash ? "1" : "2"))) {
                list.add(view(st, order));
            }
        }
        list.sort(Comparator.comparing(o -> ((Map<String, Object>) o).get("addedon").toString()).reversed());
        return json("status", "1", "msg", list.isEmpty() ? "No orders found" : list.size() + " orders", "data", list);
    }

    /** Accept (1-2 -> 3), decline (1-2, offered to the next rider), picked (3 -> 4), shipped (4 -> 5), delivered (5 -> 6). */
    static String step(Map<String, Object> st, Map<String, Object> rider, String method, Map<String, String> p) {
        Map<String, Object> order = find(st, "orders", "orderId", p.get("orderId"));
        if (order == null) {
            return fail("Order not found");
        }
        if (!rider.get("deliveryBoyId").equals(order.get("deliveryBoyId"))) {
            return fail("Order " + order.get("orderId") + " is not assigned to you");
        }
        int status = Integer.parseInt(order.get("orderStatus").toString());
        boolean offer = method.equals("deliveryboyAcceptOrder") || method.equals("deliveryboyDeclineOrder");
        int from = offer ? 2 : method.equals("deliveryboyPickedOrder") ? 3 : method.equals("deliveryboyShippedOrder") ? 4 : 5;
        if (status != from && !(offer && status == 1)) {
            return fail("Order " + order.get("orderId") + " is " + STATUS[status] + ", this step is not allowed now");
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        switch (method) {
            case "deliveryboyDeclineOrder":
                order.put("deliveryBoyId", "");
                ((List<Object>) order.computeIfAbsent("declinedBy", k -> new ArrayList<>())).add(rider.get("deliveryBoyId"));
                return json("status", "1", "msg", "You have declined order " + order.get("orderId"));
            case "deliveryboyAcceptOrder":
                order.put("expectedTimeToPickOrder", p.getOrDefault("expectedTimeToPickOrder", ""));
                order.put("expectedTimeToShippedOrder", p.getOrDefault("expectedTimeToShippedOrder", ""));
                break;
            case "deliveryboyPickedOrder":
                order.put("expectedTimeToShippedOrder", p.getOrDefault("expectedTimeToShippedOrder", ""));
                break;
            case "deliveryboyDeliveredOrder":
                order.put("paymentStatus", "completed");
                break;
            default:
                break;
        }
        order.put("orderStatus", String.valueOf(from + 1));
        order.put("updatedon", now);
        String[] done = {"", "", "", "accepted, please go to the pickup location", "picked up, please go to the drop location",
            "marked as reached, please collect the payment", "delivered, thank you"};
        return json("status", "1", "msg", "Order " + order.get("orderId") + " " + done[from + 1],
                "pubnubChannel", order.get("pubnubChannel"), "vehicleInfo", order.get("vehicleInfo"), "data", view(st, order));
    }

    /** The profile's fields with the rider's values, each shown, hidden or editable as the data says. */
    static List<Object> profile(Map<String, Object> st, Map<String, Object> rider) {
        List<Object> fields = new ArrayList<>();
        for (Map<String, Object> def : (List<Map<String, Object>>) st.get("profileFields")) {
            Map<String, Object> field = new LinkedHashMap<>(def);
            String key = FIELD_KEY.getOrDefault(def.get("addField").toString(), def.get("addField").toString());
            field.put("userValue", key.equals("password") ? "" : rider.getOrDefault(key, ""));
            if (def.get("subField") != null) {
                List<Object> options = new ArrayList<>();
                for (Map<String, Object> option : (List<Map<String, Object>>) def.get("subField")) {
                    Map<String, Object> o = new LinkedHashMap<>(option);
                    o.put("isSelected", option.get("fieldLabel").equals(rider.get(key)) ? "1" : "0");
                    options.add(o);
                }
                field.put("subField", options);
            }
            fields.add(field);
        }
        return fields;
    }

    /** customRegisterDeliveryBoy: data is {"field": {"key", "value"}}; the picture part is "profilePic". */
    static String saveProfile(Map<String, Object> st, Map<String, Object> rider, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> data = StubServer.jdk(StubServer.GSON.fromJson(p.getOrDefault("data", "{}"), Object.class));
        for (Map<String, Object> def : (List<Map<String, Object>>) st.get("profileFields")) {
            Map<String, Object> sent = (Map<String, Object>) data.get(def.get("addField").toString());
            if ("1".equals(def.get("isMandatory")) && "1".equals(def.get("isActive")) && sent != null
                    && sent.getOrDefault("value", "").toString().isBlank()) {
                return fail(def.get("fieldValue") + " is required");
            }
        }
        data.forEach((field, sent) -> {
            String value = ((Map<String, Object>) sent).getOrDefault("value", "").toString().trim();
            for (Map<String, Object> def : (List<Map<String, Object>>) st.get("profileFields")) {
                // A choice (gender) is sent as its shown text: keep its label.
                for (Map<String, Object> option : (List<Map<String, Object>>) def.getOrDefault("subField", List.of())) {
                    if (def.get("addField").equals(field) && option.get("fieldValue").toString().equalsIgnoreCase(value)) {
                        value = option.get("fieldLabel").toString();
                    }
                }
            }
            if (!field.equals("password")) {
                rider.put(FIELD_KEY.getOrDefault(field, field), value);
            }
        });
        byte[] picture = files.get("profilePic");
        if (picture != null && picture.length > 0) {
            Map<String, Object> uploads = (Map<String, Object>) st.get("uploads");
            String name = "rider" + rider.get("deliveryBoyId") + "_" + (uploads.size() + 1) + ".png";
            uploads.put(name, picture);
            rider.put("profilePic", "https://localhost/uploads/" + name);
        }
        return json("status", "1", "msg", "Your profile has been updated", "data", publicRider(rider));
    }

    /** An order as the app reads it, with the distance from pickup to drop worked out. */
    static Map<String, Object> view(Map<String, Object> st, Map<String, Object> order) {
        Map<String, Object> from = (Map<String, Object>) order.get("pickupFromDetail");
        Map<String, Object> to = (Map<String, Object>) order.get("dropToDetail");
        double metres = metres(Double.parseDouble(from.get("latitude").toString()), Double.parseDouble(from.get("longitude").toString()),
                Double.parseDouble(to.get("latitude").toString()), Double.parseDouble(to.get("longitude").toString()));
        Map<String, Object> general = (Map<String, Object>) ((Map<String, Object>) st.get("page")).get("generalSetting");
        boolean miles = "mile".equalsIgnoreCase(String.valueOf(general.get("distanceunit")));
        Map<String, Object> view = new LinkedHashMap<>(order);
        view.put("distanceTravelToDeliveryBoy", String.format("%.2f %s", metres / (miles ? 1609.344 : 1000), miles ? "mile" : "km"));
        return view;
    }

    /** The push the backend sends when it offers an order: its fields as MyFirebaseMessagingService reads them. */
    static Map<String, String> push(Map<String, Object> st, Map<String, Object> order) {
        Map<String, Object> o = view(st, order);
        Map<String, Object> from = (Map<String, Object>) o.get("pickupFromDetail");
        Map<String, Object> to = (Map<String, Object>) o.get("dropToDetail");
        Map<String, Object> price = (Map<String, Object>) o.get("priceDetail");
        Map<String, Object> payment = (Map<String, Object>) o.get("paymentDetail");
        Map<String, String> push = new LinkedHashMap<>();
        push.put("message", "New order " + o.get("orderId"));
        push.put("isFromAdmin", "0");
        push.put("orderId", o.get("orderId").toString());
        push.put("orderStatus", o.get("orderStatus").toString());
        push.put("pickup", from.get("latitude") + "###" + from.get("longitude"));
        push.put("drop", to.get("latitude") + "###" + to.get("longitude"));
        push.put("senderName", from.get("senderName").toString());
        push.put("senderMobileNumber", from.get("senderMobileNo").toString());
        push.put("recieverName", to.get("recieverName").toString());
        push.put("recieverMobileNumber", to.get("recieverMobileNo").toString());
        push.put("price", price.get("currencySymbol") + " " + price.get("finalAmountToPay"));
        push.put("distanceToTravel", o.get("distanceTravelToDeliveryBoy").toString());
        push.put("paymentLabel", payment.get("paymentLabel").toString());
        push.put("paymentMethod", payment.get("paymentMethod").toString());
        return push;
    }

    static Map<String, Object> find(Map<String, Object> st, String list, String key, Object value) {
        for (Map<String, Object> item : (List<Map<String, Object>>) st.get(list)) {
            if (value != null && value.toString().equalsIgnoreCase(String.valueOf(item.get(key)))) {
                return item;
            }
        }
        return null;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String fail(String msg) {
        return json("status", "0", "msg", msg);
    }

    static String json(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i].toString(), keysAndValues[i + 1]);
        }
        return StubServer.GSON.toJson(m);
    }
}
