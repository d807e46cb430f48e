// Stand-in for the shop server's data and rules (the real server can't be had here): in-memory
// state seeded from seed.json, the /User/... answers the app reads, the goods' placeholder pictures and
// pages, uploaded avatars, and the SMS gateway's memory of the last code sent to each phone.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

final class Shop {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    record Reply(int status, String type, byte[] body) {}

    static class Category { int id; String 类别编号 = "", 类别名 = "", 图片 = ""; }
    static class Goods {
        int id; String 编号 = "", 品名 = "", 单位 = ""; double 本站价, 三团价; String 图片路径 = "", url = "";
        int sales; String 上架时间 = "", 类别编号 = ""; int[] lists = {}; boolean banner;
    }
    static class Address { int id; String 省 = "", 市 = "", 区 = "", 详细地址 = "", 手机号 = "", 收货人 = ""; int 是否为默认地址; }
    static class Order {
        int id; String 订单编号, 总金额, 商品种类数, 下单时间, 地址, 收货人, 手机号, 备注, 是否支付 = "未支付";
        List<JsonObject> 子订单列表 = new ArrayList<>();
    }
    static class Points { int id; String wx昵称, add_time, 手机号; int get_jifen; }
    static class User {
        String 手机号 = "", password = "", wx昵称 = "", wx头像 = "";
        List<Address> addresses = new ArrayList<>();
        Map<String, Integer> cart = new LinkedHashMap<>(), bought = new LinkedHashMap<>();
        Set<String> favourites = new LinkedHashSet<>();
        List<Order> orders = new ArrayList<>();
        List<Points> points = new ArrayList<>();
    }
    static class Seed { List<Category> categories; List<Goods> goods; List<User> users; }

    private List<Category> types;
    private List<Goods> goods;
    /**
     * Users, carts, orders and points live only in these in-memory fields and vanish on reset or
     * restart, unlike the real shop server's stored data.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private int nextId;

    Shop() { reset(); }

    synchronized void reset() {
        Seed s;
        try (Reader r = new InputStreamReader(Shop.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            s = GSON.fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        types = s.categories;
        goods = s.goods;
        for (int i = 0; i < types.size(); i++) types.get(i).id = i + 1;
        for (int i = 0; i < goods.size(); i++) goods.get(i).id = i + 1;
        users.clear();
        for (User u : s.users) users.put(u.手机号, u);
        sms.clear();
        uploads.clear();
        feedback.clear();
        nextId = 100;
    }

    synchronized String smsCode(String phone) { return sms.get(phone); }

    /** The answer to one request: path (slashes collapsed), decoded parameters, an uploaded file's bytes. */
    synchronized Reply answer(String path, Map<String, String> p, byte[] file) {
        String key = path.toLowerCase(Locale.ROOT);
        if (key.startsWith("/user/")) {
            JsonObject o = api(key.substring(6), p, file);
            return o == null ? null : new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
        // An SMS gateway request is only remembered against the phone and answered "ok"; no text
        // message is sent, unlike a real gateway.
        if (key.equals("/openplatform/openapi")) { sms.put(s(p, "m"), s(p, "c")); return text("ok"); }
        if (key.equals("/tx")) { sms.put(s(p, "mobile"), s(p, "content")); return text("ok"); }
        if (key.equals("/stub/sms")) { String c = sms.get(s(p, "m")); return c == null ? null : text(c); }
        return file(path);
    }

    private JsonObject api(String name, Map<String, String> p, byte[] file) {
        String phone = s(p, "phone");
        User u = users.get(phone);
        Goods g = find(s(p, "goods_no"));
        switch (name) {
            case "register": {
                if (users.containsKey(phone)) return msg(1, "该手机号已注册");
                User n = new User();
                n.手机号 = phone;
                n.password = s(p, "password");
                users.put(phone, n);
                return msg(0, "注册成功");
            }
            case "judgephone":
                return users.containsKey(phone) ? msg(1, "该手机号已注册") : msg(0, "该手机号可以注册");
            case "login": {
                if (u == null || !u.password.equals(s(p, "password"))) return msg(1, null); // Model.Login.info is an object
                JsonObject info = new JsonObject();
                info.addProperty("wx昵称", u.wx昵称);
                info.addProperty("wx头像", u.wx头像);
                info.addProperty("手机号", u.手机号);
                JsonObject o = msg(0, null);
                o.add("info", info);
                return o;
            }
            case "editpwd":
                if (u == null) return msg(1, "该手机号未注册");
                u.password = s(p, "newpwd");
                return msg(0, "修改成功");
            case "editinfo":
                if (u == null) return msg(1, "验证失败");
                u.wx昵称 = s(p, "nickname");
                return msg(0, "修改成功");
            case "editpic": {
                if (u == null || file == null) return msg(1, "上传失败");
                String fn = s(p, "filename");
                String path = "/upload/head/" + phone + "_" + (++nextId) + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".png");
                uploads.put(path, file);
                u.wx头像 = path;
                JsonObject o = msg(0, "上传成功");
                o.addProperty("head", path);
                return o;
            }
            case "typelist":
                return list(types, p);
            case "getpicarray":
                return list(goods.stream().filter(x -> x.banner).map(x -> {
                    JsonObject o = item(x, u);
                    o.addProperty("imgurl", "/pic/banner/" + x.编号 + ".png");
                    return o;
                }).collect(Collectors.toList()), p);
            case "indexgoods": {
                int type = Integer.parseInt(s(p, "type"));
                return list(items(goods.stream().filter(x -> Arrays.stream(x.lists).anyMatch(t -> t == type)), u), p);
            }
            case "goodslist":
            case "searchlist": {
                String type = name.equals("goodslist") ? s(p, "type_bianhao") : "", kw = s(p, "keywords");
                Comparator<Goods> order = switch (s(p, "order")) {
                    case "2" -> Comparator.comparingInt(x -> -x.sales);
                    case "3" -> Comparator.comparing((Goods x) -> x.上架时间).reversed();
                    default -> Comparator.comparing(x -> x.编号);
                };
                return list(items(goods.stream().filter(x -> (type.isEmpty() || x.类别编号.equals(type)) && x.品名.contains(kw))
                        .sorted(order), u), p);
            }
            case "collect":
                if (u == null) return msg(1, "验证失败");
                if (g == null) return msg(1, "商品不存在");
                if (u.favourites.remove(g.编号)) return msg(0, "取消收藏成功");
                u.favourites.add(g.编号);
                return msg(0, "收藏成功");
            case "iscollect": {
                JsonObject o = msg(u == null ? 1 : 0, "");
                o.addProperty("是否收藏", u != null && g != null && u.favourites.contains(g.编号) ? 1 : 0);
                return o;
            }
            case "collectlist":
                return u == null ? none() : list(items(u.favourites.stream().map(this::find), u), p);
            case "addcart":
                if (u == null) return msg(1, "验证失败");
                if (g == null) return msg(1, "商品不存在");
                u.cart.merge(g.编号, Integer.parseInt(s(p, "num")), Integer::sum);
                return msg(0, "添加成功");
            case "deletecart":
                if (u == null) return msg(1, "验证失败");
                u.cart.remove(s(p, "goods_no"));
                return msg(0, "删除成功");
            case "cartlist":
                return u == null ? none() : list(counted(u.cart, u, "chk"), p);
            case "getcartcount": {
                JsonObject o = msg(u == null ? 1 : 0, null);
                o.addProperty("total", u == null ? 0 : u.cart.values().stream().mapToInt(Integer::intValue).sum());
                return o;
            }
            case "updatecart":
                if (u == null) return msg(1, "验证失败");
                for (JsonElement e : GSON.fromJson(s(p, "cartJson"), JsonElement.class).getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    Goods x = find(c.get("goods_no").getAsString());
                    if (x != null) u.cart.put(x.编号, c.get("num").getAsInt());
                }
                return msg(0, "修改成功");
            case "addresslist":
                return u == null ? none() : list(u.addresses, p);
            case "addaddress": {
                if (u == null) return msg(1, "验证失败");
                Address a = GSON.fromJson(s(p, "AddressTOJson"), Address.class);
                a.id = ++nextId;
                a.是否为默认地址 = u.addresses.isEmpty() ? 1 : 0;
                u.addresses.add(a);
                return msg(0, "添加成功");
            }
            case "editaddress": {
                Address a = address(u, p);
                if (a == null) return msg(1, "地址不存在");
                Address n = GSON.fromJson(s(p, "AddressTOJson"), Address.class);
                a.省 = n.省; a.市 = n.市; a.区 = n.区; a.详细地址 = n.详细地址; a.手机号 = n.手机号; a.收货人 = n.收货人;
                return msg(0, "修改成功");
            }
            case "defaultaddress": {
                Address a = address(u, p);
                if (a == null) return msg(1, "地址不存在");
                for (Address x : u.addresses) x.是否为默认地址 = x == a ? 1 : 0;
                return msg(0, "设置成功");
            }
            case "deleteaddress": {
                Address a = address(u, p);
                if (a == null) return msg(1, "地址不存在");
                u.addresses.remove(a);
                if (a.是否为默认地址 == 1 && !u.addresses.isEmpty()) u.addresses.get(0).是否为默认地址 = 1;
                return msg(0, "删除成功");
            }
            case "submitorder":
                return submit(u, p);
            case "orderlist":
                return u == null ? none() : list(reversed(u.orders), p);
            case "yicaigou_goods":
                return u == null ? none() : list(counted(u.bought, u, null), p);
            case "delgoods":
                if (u == null) return msg(1, "验证失败");
                u.bought.remove(s(p, "goods_no"));
                return msg(0, "删除成功");
            case "data_count": {
                JsonObject o = msg(u == null ? 1 : 0, null);
                o.addProperty("collect_count", u == null ? 0 : u.favourites.size());
                o.addProperty("order_count", u == null ? 0 : u.orders.size());
                o.addProperty("goods_count", u == null ? 0 : u.bought.size());
                return o;
            }
            case "getjifen": {
                JsonObject o = msg(u == null ? 1 : 0, null);
                o.addProperty("count", u == null ? 0 : u.points.stream().mapToInt(x -> x.get_jifen).sum());
                return o;
            }
            case "jifenlist":
                return u == null ? none() : list(reversed(u.points), p);
            case "addfeedback":
                feedback.add(new String[] {s(p, "contact"), s(p, "content")});
                return msg(0, "提交成功");
            default:
                return null;
        }
    }

    /** An order of the posted lines at the stored prices; they leave the cart, become purchased goods, earn 1 point per whole yuan. */
    private JsonObject submit(User u, Map<String, String> p) {
        if (u == null) return msg(1, "验证失败");
        JsonObject info = GSON.fromJson(s(p, "InfoTOJson"), JsonObject.class);
        Address a = u.addresses.stream().filter(x -> x.id == info.get("address_id").getAsInt()).findFirst().orElse(null);
        if (a == null) return msg(1, "请选择收货地址");
        Order o = new Order();
        double total = 0;
        for (JsonElement e : GSON.fromJson(s(p, "OrderTOJson"), JsonElement.class).getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            Goods g = find(line.has("商品编号") ? line.get("商品编号").getAsString() : line.get("编号").getAsString());
            int num = line.get("数量").getAsInt();
            JsonObject c = item(g, u);
            c.addProperty("数量", num);
            o.子订单列表.add(c);
            total += g.本站价 * num;
            u.cart.remove(g.编号);
            u.bought.merge(g.编号, num, Integer::sum);
        }
        LocalDateTime now = LocalDateTime.now();
        o.id = ++nextId;
        o.订单编号 = now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + o.id;
        o.总金额 = String.valueOf(Math.round(total * 100) / 100.0);
        o.商品种类数 = String.valueOf(o.子订单列表.size());
        o.下单时间 = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        o.地址 = a.省 + a.市 + a.区 + a.详细地址;
        o.收货人 = a.收货人;
        o.手机号 = a.手机号;
        o.备注 = info.has("备注") ? info.get("备注").getAsString() : "";
        u.orders.add(o);
        Points pt = new Points();
        pt.id = ++nextId;
        pt.wx昵称 = u.wx昵称;
        pt.手机号 = u.手机号;
        pt.get_jifen = (int) Math.floor(total);
        pt.add_time = o.下单时间;
        u.points.add(pt);
        return msg(0, "提交成功");
    }

    private Reply file(String path) {
        byte[] up = uploads.get(path);
        if (up != null) return new Reply(200, URLConnection.guessContentTypeFromName(path), up);
        for (Goods g : goods) {
            // Goods pictures and banners are drawn as single-colour PNGs whose colour comes from
            // the goods number, rather than the real shop's product images.
            if (path.equals(g.图片路径)) return png(g.编号, 200, 200);
            if (path.equals("/pic/banner/" + g.编号 + ".png")) return png(g.编号, 640, 240);
            if (path.equals(g.url)) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + g.品名 + "</title></head><body><h1>" + g.品名
                        + "</h1><img src=\"" + g.图片路径 + "\" width=\"200\"><p>单位：" + g.单位 + "</p><p>本站价：￥" + g.本站价
                        + "</p><p>三团价：￥" + g.三团价 + "</p><p>销量：" + g.sales + "</p><p>上架时间：" + g.上架时间 + "</p></body></html>";
                return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        for (Category c : types) if (path.equals(c.图片)) return png(c.类别编号, 200, 200);
        return null;
    }

    /** A plain square (or strip) in a colour taken from the key. */
    private static Reply png(String key, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() * 37 & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Goods find(String no) {
        return goods.stream().filter(x -> x.编号.equals(no)).findFirst().orElse(null);
    }

    private Address address(User u, Map<String, String> p) {
        String id = s(p, "address_id");
        return u == null ? null : u.addresses.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst().orElse(null);
    }

    /** A goods item as the lists carry it: its stored fields, 价格, and the phone's favourite flag. */
    private JsonObject item(Goods g, User u) {
        JsonObject o = GSON.toJsonTree(g).getAsJsonObject();
        o.addProperty("价格", g.本站价);
        o.addProperty("是否收藏", u != null && u.favourites.contains(g.编号) ? 1 : 0);
        return o;
    }

    private List<JsonObject> items(java.util.stream.Stream<Goods> s, User u) {
        return s.map(g -> item(g, u)).collect(Collectors.toList());
    }

    /** Goods with a quantity (cart lines, purchased goods); flag, when given, is set to 1 on each. */
    private List<JsonObject> counted(Map<String, Integer> m, User u, String flag) {
        List<JsonObject> l = new ArrayList<>();
        m.forEach((no, n) -> {
            JsonObject o = item(find(no), u);
            o.addProperty("数量", n);
            if (flag != null) o.addProperty(flag, 1);
            l.add(o);
        });
        return l;
    }

    private static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    /** total = all matches; info = the JSON text of page pageIndex (from 1) of pageSize items (all when no pageSize). */
    private static JsonObject list(List<?> all, Map<String, String> p) {
        int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : Math.max(all.size(), 1);
        int from = Math.min(all.size(), (p.containsKey("pageIndex") ? Integer.parseInt(p.get("pageIndex")) - 1 : 0) * size);
        JsonObject o = msg(0, GSON.toJson(all.subList(from, Math.min(all.size(), from + size))));
        o.addProperty("total", all.size());
        return o;
    }

    private static JsonObject none() {
        JsonObject o = msg(1, "[]");
        o.addProperty("total", 0);
        return o;
    }

    private static JsonObject msg(int state, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        if (info != null) o.addProperty("info", info);
        return o;
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static String s(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }
}
