/*
 * Part of the stand-in backend: checkout. Delivery methods priced from the delivery address and the cart, local
 * delivery time slots, payment methods, the order with its totals, placing it, card checks, order history and
 * details. Payment is billing: the card charge (Moneris) and Stripe always decline here, so nothing gets paid.
 */
package com.jaldenex.stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checkout {

	static final JSONObject settings = Addresses.accounts;
	static final JSONObject local = settings.getJSONObject("local_delivery");
	/** Every order; one not yet placed is the customer's checkout in progress for that store. */
	static final List<JSONObject> orders = new ArrayList<>();
	/** customer id -> the delivery slot held for them: {temporary_slot_id, identifier, message}. */
	static final Map<Integer, JSONObject> holds = new HashMap<>();
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
	static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.US);

	public static void register() {
		for (Object o : settings.getJSONArray("orders")) {
			orders.add((JSONObject) o);
		}
		Backend.route("delivery_method", r -> {
			JSONObject a = own(r.num("customer_id"), r.num("shipping_address_id"));
			Map<JSONObject, Integer> lines = lines(r.num("customer_id"), r.num("store_id"), null);
			if (a == null || lines.isEmpty()) {
				return Data.error(a == null ? "Warning: The delivery address was not found." : "Warning: Your cart has no products from this store.");
			}
			return new JSONObject().put("success", quotes(lines, a));
		});
		Backend.route("delivery_method/localdelivery", r -> {
			JSONObject a = own(r.num("customer_id"), r.num("shipping_address_id"));
			if (a == null || !isLocal(a.getInt("zone_id"))) {
				return Data.error("Warning: Local delivery does not reach this address.");
			}
			return slots(r.num("customer_id"), a.getInt("zone_id"));
		});
		Backend.route("delivery_slot", Checkout::holdSlot);
		Backend.route("payment_method", r -> {
			JSONObject a = own(r.num("customer_id"), r.num("payment_address_id"));
			double total;
			try {
				total = Double.parseDouble(r.get("cartTotal", ""));
			} catch (NumberFormatException e) {
				return Data.error("Warning: The cart total is missing.");
			}
			JSONObject out = new JSONObject();
			for (JSONObject m : a == null ? new ArrayList<JSONObject>() : payments(a, total)) {
				out.put(m.getString("code"), new JSONObject().put("code", m.getString("code")).put("title", m.getString("title"))
						.put("sort_order", m.getString("sort_order")).put("id", m.getString("id")));
			}
			return out.length() > 0 ? out : Data.error("Warning: No payment options are available for this address.");
		});
		Backend.route("checkout_confirm", Checkout::confirm);
		Backend.route("success", Checkout::place);
		Backend.route("success/moneris_api_index", r -> {
			JSONObject o = order(r.num("order_id"));
			return o == null ? Data.error("Order not found.") : new JSONObject().put("accept_ae", method("moneris_api").getBoolean("accept_ae"));
		});
		Backend.route("success/moneris_api_validate", r -> {
			JSONObject e = checkCard(r);
			return e.length() > 0 ? new JSONObject().put("error", e) : new JSONObject().put("success", "The card details are valid.");
		});
		// Billing: no card processor is reachable from the stand-in, so the charge declines.
		Backend.route("success/moneris_api_callback", r -> {
			JSONObject o = order(r.num("order_id"));
			return Data.error(o == null || o.optBoolean("placed") ? "Order not found." : "Transaction declined: the card was not charged. Please choose another payment method.");
		});
		Backend.route("stripe/getPublishableKeyByStoreId", r -> {
			JSONObject keys = settings.getJSONObject("stripe_keys");
			return merchant(r.num("store_id")) == null ? Data.error("Unknown store.")
					: new JSONObject().put("publishable_key", keys.optString(r.get("store_id"), keys.getString("default")));
		});
		// Billing: the card token can only be checked by Stripe's own server, which the stand-in cannot reach.
		Backend.route("stripe/mobilepayment", r -> {
			JSONObject o = order(r.num("order_id"));
			JSONObject c = Data.customer(r.get("email"));
			if (o == null || c == null || o.getInt("customer_id") != c.getInt("customer_id") || o.optBoolean("placed")) {
				return Data.error("Order not found.");
			}
			return Data.error("Your card was declined: the card token could not be verified with Stripe.");
		});
		Backend.route("order", r -> {
			JSONObject c = Data.customer(r.get("email"));
			if (c == null) {
				return Data.error("Warning: Unknown customer.");
			}
			JSONArray out = new JSONArray();
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				if (o.optBoolean("placed") && o.getInt("customer_id") == c.getInt("customer_id")) {
					JSONArray h = o.getJSONArray("histories");
					JSONObject m = merchant(o.getInt("store_id"));
					out.put(new JSONObject().put("order_id", o.getInt("order_id")).put("name", c.getString("firstname") + " " + c.getString("lastname"))
							.put("status", h.getJSONObject(h.length() - 1).getString("status")).put("products", o.getJSONArray("products").length())
							.put("date_added", DAY.format(LocalDateTime.parse(o.getString("date_added")))).put("total", row(o, "total").getString("text"))
							.put("shipping_method", o.getString("shipping_method"))
							.put("store_logo", m == null ? "" : "https://www.storefront.example/image/catalog/" + m.getString("image")));
				}
			}
			return new JSONObject().put("orders", out);
		});
		Backend.route("order/info", r -> {
			JSONObject o = order(r.num("order_id"));
			JSONObject c = Data.customer(r.get("email"));
			if (o == null || c == null || o.getInt("customer_id") != c.getInt("customer_id") || !o.optBoolean("placed")) {
				return Data.error("Warning: Order not found.");
			}
			JSONArray histories = new JSONArray();
			for (Object h : o.getJSONArray("histories")) {
				JSONObject j = (JSONObject) h;
				histories.put(new JSONObject(j.toMap()).put("date_added", STAMP.format(LocalDateTime.parse(j.getString("date_added")))));
			}
			return new JSONObject().put("order_id", o.getInt("order_id")).put("date_added", DAY.format(LocalDateTime.parse(o.getString("date_added"))))
					.put("payment_method", o.getString("payment_method")).put("cc_type", "").put("cc_number", "")
					.put("shipping_method", o.getString("shipping_method")).put("delivery_message", o.optString("delivery_message"))
					.put("comment", o.optString("comment")).put("products", o.getJSONArray("products")).put("totals", o.getJSONArray("totals"))
					.put("histories", histories);
		});
	}

	static String money(double v) {
		return (v < 0 ? "-$" : "$") + String.format(Locale.US, "%.2f", Math.abs(v));
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** The customer's address, or null. */
	static JSONObject own(int customerId, int addressId) {
		JSONObject a = Addresses.address(addressId);
		return a != null && a.getInt("customer_id") == customerId ? a : null;
	}

	static JSONObject order(int id) {
		for (JSONObject o : orders) {
			if (o.getInt("order_id") == id) {
				return o;
			}
		}
		return null;
	}

	static JSONObject row(JSONObject order, String code) {
		for (Object t : order.getJSONArray("totals")) {
			if (((JSONObject) t).getString("code").equals(code)) {
				return (JSONObject) t;
			}
		}
		return null;
	}

	static JSONObject merchant(int storeId) {
		for (Object m : Data.data.optJSONArray("merchants", new JSONArray())) {
			if (((JSONObject) m).optInt("store_id") == storeId) {
				return (JSONObject) m;
			}
		}
		return null;
	}

	static JSONObject method(String code) {
		for (Object m : settings.getJSONArray("payment_methods")) {
			if (((JSONObject) m).getString("code").equals(code)) {
				return (JSONObject) m;
			}
		}
		return null;
	}

	/** The payment methods offered for a billing address and an order total. */
	static List<JSONObject> payments(JSONObject address, double total) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : settings.getJSONArray("payment_methods")) {
			JSONObject m = (JSONObject) o;
			JSONArray countries = m.getJSONArray("countries");
			if ((countries.isEmpty() || countries.toList().contains(address.getInt("country_id"))) && total <= m.optDouble("max_total", 1e9)) {
				out.add(m);
			}
		}
		return out;
	}

	/** The price paid for one: the special when there is one. */
	static double unit(JSONObject p) {
		return p.optDouble("special", 0) > 0 ? p.optDouble("special", 0) : p.optDouble("price", 0);
	}

	/** The customer's cart lines of a store (of the given product ids, when not null): product -> quantity. */
	static Map<JSONObject, Integer> lines(int customerId, int storeId, Set<Integer> ids) {
		Map<JSONObject, Integer> out = new LinkedHashMap<>();
		for (Map.Entry<Integer, Integer> e : Carts.cart(customerId).entrySet()) {
			JSONObject p = Catalogue.product(e.getKey());
			if (p != null && p.optInt("store_id") == storeId && (ids == null || ids.contains(e.getKey()))) {
				out.put(p, e.getValue());
			}
		}
		return out;
	}

	static boolean isLocal(int zoneId) {
		return local.getJSONArray("zones").toList().contains(zoneId);
	}

	static JSONObject quote(String code, String title, double cost, String taxClass, String text) {
		return new JSONObject().put("code", code).put("title", title).put("cost", Catalogue.money(cost)).put("tax_class_id", taxClass).put("text", text);
	}

	/** The delivery methods for these cart lines sent to this address, in the shape DeliveryMethodActivity reads. */
	static JSONObject quotes(Map<JSONObject, Integer> lines, JSONObject address) {
		double subtotal = 0;
		double kg = 0;
		boolean perishable = false;
		for (Map.Entry<JSONObject, Integer> e : lines.entrySet()) {
			JSONObject p = e.getKey();
			int unitClass = p.optInt("weight_class_id", 1);
			subtotal += unit(p) * e.getValue();
			kg += p.optDouble("weight", 0) * (unitClass == 2 ? 0.001 : unitClass == 5 ? 0.4536 : unitClass == 6 ? 0.02835 : 1) * e.getValue();
			perishable |= p.optInt("perishable") == 1;
		}
		JSONObject out = new JSONObject();
		JSONObject ld = new JSONObject().put("image", local.getString("image"));
		if (!isLocal(address.getInt("zone_id"))) {
			ld.put("error", "Local delivery does not reach " + Addresses.zone(address.getInt("zone_id")).getString("name") + ".");
		} else {
			double cost = subtotal >= local.getDouble("free_over") ? 0 : local.getDouble("cost");
			String text = subtotal < local.getDouble("minimum")
					? "Warning: Local delivery needs an order of at least " + money(local.getDouble("minimum")) + "." : money(cost);
			ld.put("error", "false").put("quote",
					new JSONObject().put("local_delivery", quote("local_delivery.local_delivery", "Local Delivery", cost, local.getString("tax_class_id"), text)));
		}
		out.put("local_delivery", ld);
		for (Object o : settings.getJSONArray("carriers")) {
			JSONObject carrier = (JSONObject) o;
			JSONObject q = new JSONObject();
			for (Object s : carrier.getJSONArray("services")) {
				JSONObject service = (JSONObject) s;
				JSONArray rate = service.getJSONObject("rates").optJSONArray(String.valueOf(address.getInt("country_id")));
				if (rate != null && !perishable) {
					double cost = round(rate.getDouble(0) + rate.getDouble(1) * Math.max(kg, 0.5));
					String code = carrier.getString("key") + "." + service.getString("code");
					q.put(code, quote(code, service.getString("title"), cost, "9", money(cost)));
				}
			}
			JSONObject c = new JSONObject().put("image", carrier.getString("image"));
			out.put(carrier.getString("key"), q.length() > 0 ? c.put("error", carrier.getString("ok")).put("quote", q)
					: c.put("error", perishable ? "Perishable products are delivered locally only." : "No service to this country."));
		}
		return out;
	}

	static List<LocalDate> days() {
		List<LocalDate> out = new ArrayList<>();
		for (int d = 0; d < local.getInt("days"); d++) {
			out.add(LocalDate.now().plusDays(d));
		}
		return out;
	}

	static String times(JSONArray slot) {
		return CLOCK.format(LocalTime.parse(slot.getString(0))) + " - " + CLOCK.format(LocalTime.parse(slot.getString(1)));
	}

	/** selected (held by this customer), unavailable (closed that day, too soon, or full) or available. */
	static String status(int customerId, LocalDate date, JSONArray slot) {
		String id = date + "_" + slot.getString(0);
		JSONObject hold = holds.get(customerId);
		if (hold != null && hold.getString("identifier").equals(id)) {
			return "selected";
		}
		int taken = 0;
		for (Map.Entry<Integer, JSONObject> h : holds.entrySet()) {
			taken += h.getKey() != customerId && h.getValue().getString("identifier").equals(id) ? 1 : 0;
		}
		for (JSONObject o : orders) {
			taken += o.optBoolean("placed") && id.equals(o.optString("slot")) ? 1 : 0;
		}
		boolean closed = local.getJSONArray("closed").toList().contains(date.getDayOfWeek().name());
		boolean soon = date.atTime(LocalTime.parse(slot.getString(0))).isBefore(LocalDateTime.now().plusHours(local.getInt("lead_hours")));
		return closed || soon || taken >= local.getInt("capacity") ? "unavailable" : "available";
	}

	/** The week of slots, laid out [timeslot][day] as DeliveryTimeSelectActivity reads it. */
	static JSONObject slots(int customerId, int zoneId) {
		List<LocalDate> days = days();
		JSONArray dayslist = new JSONArray();
		for (LocalDate d : days) {
			dayslist.put(new JSONObject().put("day_string", d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US))
					.put("date_string", d.getDayOfMonth() + " " + d.getMonth().getDisplayName(TextStyle.FULL, Locale.US))
					.put("date_year", String.valueOf(d.getYear())));
		}
		JSONArray timeslots = new JSONArray();
		JSONArray details = new JSONArray();
		for (Object o : local.getJSONArray("timeslots")) {
			JSONArray slot = (JSONArray) o;
			timeslots.put(new JSONObject().put("string", times(slot)).put("start_timestamp", slot.getString(0)).put("end_timestamp", slot.getString(1)));
			for (LocalDate d : days) {
				details.put(new JSONObject().put("timeslot_identifier", d + "_" + slot.getString(0)).put("status", status(customerId, d, slot))
						.put("customer_date", d.toString()).put("customer_times", times(slot)));
			}
		}
		return new JSONObject().put("dayslist", new JSONObject().put("dayslist", dayslist).put("start", days.get(0).toString())
				.put("end", days.get(days.size() - 1).toString())).put("timeslots", timeslots).put("details", details).put("zone_id", String.valueOf(zoneId));
	}

	/** delivery_slot: holds a free slot of this week for the customer, replacing the one they held. */
	static Object holdSlot(Backend.Req r) {
		int customerId = r.num("customer_id");
		if (Data.customer(customerId) == null || !"book_temporary".equals(r.get("action")) || !isLocal(r.num("zone_id"))) {
			return Data.error("Warning: Unknown customer, action or delivery zone.");
		}
		for (LocalDate d : days()) {
			for (Object o : local.getJSONArray("timeslots")) {
				JSONArray slot = (JSONArray) o;
				if (!(d + "_" + slot.getString(0)).equals(r.get("identifier"))) {
					continue;
				}
				if (status(customerId, d, slot).equals("unavailable")) {
					return new JSONObject().put("result", "slot unavailable").put("error", "This delivery time is no longer available.");
				}
				JSONObject hold = holds.get(customerId);
				String result = hold == null ? "new temp slot" : "updated temp slot";
				if (hold == null) {
					hold = new JSONObject().put("temporary_slot_id", String.valueOf(Data.nextId()));
					holds.put(customerId, hold);
				}
				hold.put("identifier", r.get("identifier")).put("message", "Delivery on " + LONG.format(d) + " between " + times(slot));
				return new JSONObject().put("temporary_slot_id", hold.getString("temporary_slot_id")).put("result", result);
			}
		}
		return new JSONObject().put("result", "slot unavailable").put("error", "Unknown delivery time.");
	}

	static JSONObject json(String text) {
		try {
			return new JSONObject(text == null ? "{}" : text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	static JSONObject total(String code, String title, double value, int sortOrder) {
		return new JSONObject().put("code", code).put("title", title).put("text", money(value)).put("value", value).put("sort_order", sortOrder);
	}

	/** checkout_confirm: the order of the customer's cart lines in p_ids for the store, priced and taxed, not yet placed. */
	static Object confirm(Backend.Req r) {
		JSONObject c = Data.customer(r.get("email"));
		int customerId = c == null ? 0 : c.getInt("customer_id");
		JSONObject ship = own(customerId, r.num("shipping_address_id"));
		JSONObject pay = own(customerId, r.num("payment_address_id"));
		if (ship == null || pay == null) {
			return Data.error("Warning: Choose a billing and a delivery address.");
		}
		Set<Integer> ids = new HashSet<>();
		for (String id : r.get("p_ids", "").split(",")) {
			ids.add(id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0);
		}
		Map<JSONObject, Integer> lines = lines(customerId, r.num("store_id"), ids);
		if (lines.isEmpty()) {
			return Data.error("Warning: Your cart has no products from this store.");
		}
		String shippingCode = json(r.get("shipping_method")).optString("code");
		JSONObject quote = null;
		JSONObject all = quotes(lines, ship);
		for (String carrier : all.keySet()) {
			JSONObject q = all.getJSONObject(carrier).optJSONObject("quote");
			for (String k : q == null ? new HashSet<String>() : q.keySet()) {
				if (q.getJSONObject(k).getString("code").equals(shippingCode) && !q.getJSONObject(k).getString("text").toLowerCase().startsWith("warning")) {
					quote = q.getJSONObject(k);
				}
			}
		}
		if (quote == null) {
			return Data.error("Warning: The delivery method is not available.");
		}
		JSONObject hold = holds.get(customerId);
		boolean isLocalDelivery = shippingCode.startsWith("local_delivery");
		if (isLocalDelivery && (hold == null || !hold.getString("temporary_slot_id").equals(r.get("temporary_slot_id")))) {
			return Data.error("Warning: Choose a delivery time.");
		}
		double subtotal = 0;
		double taxable = 0;
		JSONArray products = new JSONArray();
		for (Map.Entry<JSONObject, Integer> e : lines.entrySet()) {
			JSONObject p = e.getKey();
			double lineTotal = round(unit(p) * e.getValue());
			subtotal += lineTotal;
			taxable += p.optInt("tax_class_id", 9) != 0 ? lineTotal : 0;
			products.put(new JSONObject().put("product_id", p.getInt("id")).put("name", p.getString("name")).put("model", p.optString("model"))
					.put("quantity", e.getValue()).put("price", Catalogue.money(p.optDouble("price", 0))).put("special", Catalogue.money(p.optDouble("special", 0)))
					.put("total", Catalogue.money(lineTotal)));
		}
		subtotal = round(subtotal);
		JSONObject coupon = Carts.coupon(r.get("coupon"));
		double discount = 0;
		if (coupon != null && subtotal >= coupon.optDouble("total", 0)) {
			discount = round(Math.min(subtotal, "P".equals(coupon.getString("type")) ? subtotal * coupon.getDouble("discount") / 100 : coupon.getDouble("discount")));
		}
		double shipping = Double.parseDouble(quote.getString("cost"));
		JSONObject zone = Addresses.zone(ship.getInt("zone_id"));
		double rate = zone.getDouble("rate") / 100;
		double goodsTax = subtotal > 0 ? round(taxable * (subtotal - discount) / subtotal * rate) : 0;
		double shippingTax = "0".equals(quote.getString("tax_class_id")) ? 0 : round(shipping * rate);
		double grand = round(subtotal - discount + shipping + goodsTax + shippingTax);
		JSONObject payment = method(json(r.get("payment_method")).optString("code"));
		if (payment == null || !payments(pay, grand).contains(payment)) {
			return Data.error("Warning: The payment method is not available.");
		}
		JSONArray totals = new JSONArray().put(total("sub_total", "Sub-Total", subtotal, 1));
		if (discount > 0) {
			totals.put(total("coupon", "Coupon (" + coupon.getString("code") + ")", -discount, 2));
		}
		totals.put(total("shipping", quote.getString("title"), shipping, 3));
		if (goodsTax > 0) {
			totals.put(total("tax", zone.getString("tax"), goodsTax, 5));
		}
		if (shippingTax > 0) {
			totals.put(total("tax", "Shipping Tax", shippingTax, 6));
		}
		totals.put(total("total", "Total", grand, 9));
		JSONObject order = null;
		for (JSONObject o : orders) {
			if (!o.optBoolean("placed") && o.getInt("customer_id") == customerId && o.getInt("store_id") == r.num("store_id")) {
				order = o;
			}
		}
		if (order == null) {
			order = new JSONObject().put("order_id", Data.nextId()).put("customer_id", customerId).put("store_id", r.num("store_id")).put("placed", false);
			orders.add(order);
		}
		order.put("date_added", LocalDateTime.now().withNano(0).toString()).put("shipping_address_id", ship.getInt("address_id"))
				.put("payment_address_id", pay.getInt("address_id")).put("shipping_code", shippingCode).put("shipping_method", quote.getString("title"))
				.put("payment_code", payment.getString("code")).put("payment_method", payment.getString("title"))
				.put("delivery_message", isLocalDelivery ? hold.getString("message") : "").put("comment", "")
				.put("slot", isLocalDelivery ? hold.getString("identifier") : "").put("products", products).put("totals", totals);
		JSONObject out = new JSONObject().put("order_id", order.getInt("order_id")).put("totals", totals);
		if (payment.getString("code").equals("pp_standard")) {
			JSONObject pp = settings.getJSONObject("paypal");
			JSONObject m = merchant(r.num("store_id"));
			out.put("ppstandard", new JSONObject().put("lc", pp.getString("lc")).put("item_name", m == null ? "Order" : m.getString("name"))
					.put("invoice", order.getInt("order_id") + " - " + pay.getString("firstname") + " " + pay.getString("lastname"))
					.put("testmode", pp.getInt("testmode")).put("text_testmode", pp.getString("text_testmode"))
					.put("first_name", pay.getString("firstname")).put("last_name", pay.getString("lastname"))
					.put("address1", pay.getString("address_1")).put("address2", pay.optString("address_2")).put("city", pay.getString("city"))
					.put("zip", pay.getString("postcode")).put("country", Addresses.country(pay.getInt("country_id")).getString("iso_code_2"))
					.put("email", c.getString("email")).put("currency_code", pp.getString("currency_code"))
					.put("paymentaction", pp.getString("paymentaction")).put("custom", String.valueOf(order.getInt("order_id")))
					.put("notify_url", pp.getString("notify_url")).put("discount_amount_cart", Catalogue.money(discount)));
		}
		return out;
	}

	/** success: places the order with its first status, books its delivery slot and takes its lines out of the cart. */
	static Object place(Backend.Req r) {
		JSONObject o = order(r.num("order_id"));
		JSONObject c = Data.customer(r.get("email"));
		if (o == null || c == null || o.getInt("customer_id") != c.getInt("customer_id")) {
			return Data.error("Warning: Order not found.");
		}
		if (o.optBoolean("placed")) {
			return Data.error("Warning: This order has already been placed.");
		}
		if (o.getString("shipping_code").startsWith("local_delivery")) {
			JSONObject hold = holds.get(c.getInt("customer_id"));
			if (hold == null || !hold.getString("temporary_slot_id").equals(r.get("temporary_slot_id"))) {
				return Data.error("Warning: The delivery time is no longer held.");
			}
			holds.remove(c.getInt("customer_id"));
			o.put("slot", hold.getString("identifier")).put("delivery_message", hold.getString("message"));
		}
		String now = LocalDateTime.now().withNano(0).toString();
		o.put("placed", true).put("date_added", now).put("histories", new JSONArray().put(new JSONObject().put("date_added", now).put("status", "Pending").put("comment", "")));
		for (Object p : o.getJSONArray("products")) {
			Carts.cart(c.getInt("customer_id")).remove(((JSONObject) p).getInt("product_id"));
		}
		return new JSONObject().put("success", "Your order has been placed.").put("order_id", o.getInt("order_id"));
	}

	/** Field errors of the card details: the type matches the number, the number passes Luhn, the card has not expired. */
	static JSONObject checkCard(Backend.Req r) {
		JSONObject e = new JSONObject();
		String type = r.get("cctype", "");
		String num = r.get("ccnum", "").replaceAll("[ -]", "");
		int sum = 0;
		for (int i = 0; i < num.length(); i++) {
			int d = num.charAt(num.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		boolean amex = type.equals("American Express");
		if (!num.matches("\\d{13,19}") || sum % 10 != 0) {
			e.put("ccnum", "The card number is not valid.");
		} else if (amex && !method("moneris_api").getBoolean("accept_ae") || !type.matches("Visa|MasterCard|American Express")) {
			e.put("ccnum", "Card type " + type + " is not accepted.");
		} else if (!(type.equals("Visa") && num.matches("4(\\d{12}|\\d{15}|\\d{18})")
				|| type.equals("MasterCard") && num.matches("(5[1-5]\\d{2}|222[1-9]|22[3-9]\\d|2[3-6]\\d{2}|27[01]\\d|2720)\\d{12}")
				|| amex && num.matches("3[47]\\d{13}"))) {
			e.put("ccnum", "The card number is not a " + type + " number.");
		}
		String mon = r.get("ccmon", "").trim();
		String yr = r.get("ccyr", "").trim();
		boolean monthOk = mon.matches("\\d{1,2}") && Integer.parseInt(mon) >= 1 && Integer.parseInt(mon) <= 12;
		if (!monthOk) {
			e.put("ccmon", "The month must be 01 to 12.");
		}
		YearMonth now = YearMonth.now();
		int year = yr.matches("\\d{2}|\\d{4}") ? Integer.parseInt(yr) + (yr.length() == 2 ? 2000 : 0) : 0;
		if (year < now.getYear() || year > now.getYear() + 20) {
			e.put("ccyr", year == 0 ? "The year must have 2 or 4 digits." : "The year is not valid or has passed.");
		} else if (monthOk && YearMonth.of(year, Integer.parseInt(mon)).isBefore(now)) {
			e.put("ccyr", "The card has expired.");
		}
		if (!r.get("cccvv", "").matches(amex ? "\\d{4}" : "\\d{3}")) {
			e.put("cccvv", "The security code must have " + (amex ? 4 : 3) + " digits.");
		}
		return e;
	}
}
