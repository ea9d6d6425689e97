/*
 * Builds analytics events from typed calls and hands each one to the SdkCore singleton as a name,
 * a JSON parameter object and a timestamp. The builder classes fill a JSONObject through
 * EventProperties.put. The Game, Common and Commerce entry points turn their own arguments into
 * such an object with fields(), then pass it with any caller extras to record(), which merges the
 * two. Overloads without a timestamp pass 0 and those without properties or extras pass null, each
 * chain ending in one full form per event. Apart from event, login and deeplinkEvent, the
 * top-level static methods hand their values to SdkCore or AdLogger and do not call record.
 */
package com.igaworks.v2.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.igaworks.v2.core.common.util.AdLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * The SDK's public calls. Each event records its name, its properties and its time (the timestamp
 * given, else now); queued events are uploaded by SdkCore.
 */
public class AdBrixRm {

	/**
	 * Handed to SdkCore by setInitlizeSdkListenr; nothing in this class invokes it.
	 */
	public interface InitilizeSdkListenr {
		void callBackInitilizeSdk();
	}

	public interface DeferredDeeplinkListener {
		void onReceiveDeferredDeeplink(String uriStr);
	}

	/**
	 * Each constant carries an event count that setEventUploadCountInterval copies into
	 * SdkCore.uploadCountInterval, so NORMAL stores 30.
	 */
	public enum AdBrixEventUploadCountInterval {
		MIN(10), NORMAL(30), MAX(60);
		final int count;

		AdBrixEventUploadCountInterval(int count) {
			this.count = count;
		}
	}

	/**
	 * Each constant carries seconds, which setEventUploadTimeInterval multiplies by 1000: NORMAL
	 * becomes 60000 ms and MAX 120000 ms.
	 */
	public enum AdBrixEventUploadTimeInterval {
		MIN(30), NORMAL(60), MAX(120);
		final int seconds;

		AdBrixEventUploadTimeInterval(int seconds) {
			this.seconds = seconds;
		}
	}

	public enum AdBrixLogLevel {
		/**
		 * NONE maps to Integer.MAX_VALUE, above every android.util.Log priority, while the other
		 * constants reuse Log's values from VERBOSE 2 up to ERROR 6; setLogLevel passes the number
		 * to AdLogger.setLevel.
		 */
		NONE(Integer.MAX_VALUE), VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR);
		final int priority;

		AdBrixLogLevel(int priority) {
			this.priority = priority;
		}
	}

	public enum AbxGender { UNKNOWN, MALE, FEMALE }

	public enum CommonSignUpChannel {
		Kakao, Naver, Line, Google, Facebook, Twitter, AppleId, UserId, ETC;

		/**
		 * Like the other channel and payment lookups, this falls back to ETC, so an unmatched or
		 * null code gives ETC rather than null.
		 */
		public static CommonSignUpChannel getChannelByChannelCode(String code) {
			return byCode(CommonSignUpChannel.class, code, ETC);
		}
	}

	public enum CommonInviteChannel {
		Kakao, Naver, Line, Google, Facebook, Twitter, WhatsApp, WeChat, ETC;

		public static CommonInviteChannel getChannelByChannelCode(String code) {
			return byCode(CommonInviteChannel.class, code, ETC);
		}
	}

	public enum CommerceSharingChannel {
		Facebook, KakaoTalk, Line, WhatsApp, WeChat, SMS, Email, CopyUrl, ETC;

		public static CommerceSharingChannel getChannelByChannelCode(String code) {
			return byCode(CommerceSharingChannel.class, code, ETC);
		}
	}

	public enum CommercePaymentMethod {
		CreditCard, BankTransfer, MobilePayment, ETC;

		public static CommercePaymentMethod getMethodByMethodCode(String code) {
			return byCode(CommercePaymentMethod.class, code, ETC);
		}
	}

	/** No catch-all: an unknown code gives null. */
	public enum Currency {
		KRW, USD, JPY, EUR, GBP, CNY, TWD, HKD;

		public static Currency getCurrencyByCurrencyCode(String code) {
			return byCode(Currency.class, code, null);
		}
	}

	/**
	 * Scans the constants in declaration order and compares names ignoring case, so "creditcard"
	 * finds CreditCard. A null code never matches because equalsIgnoreCase(null) is false. Any
	 * code that does not match returns the fallback: ETC for the channel and payment lookups, null
	 * for Currency, so "BTC" gives null.
	 */
	static <E extends Enum<E>> E byCode(Class<E> type, String code, E unknown) {
		for (E value : type.getEnumConstants()) {
			if (value.name().equalsIgnoreCase(code)) return value;
		}
		return unknown;
	}

	/** Properties of one event: its own fields plus the extras merged in by setProperties. */
	@SuppressWarnings("unchecked")
	static class EventProperties<T extends EventProperties<T>> {
		/**
		 * Holds only this event's own keys; record copies its top-level keys into a new object
		 * rather than passing this one on.
		 */
		final JSONObject json = new JSONObject();

		/**
		 * Returns this cast to the subclass type T, so chained setters keep the concrete builder,
		 * as in new StageCleared().setStageName("1-3").setProperties(x). JSONObject rejects a null
		 * key or a NaN or infinite number; that failure is logged as a warning and the key stays
		 * unset. A null value removes any earlier value for the key.
		 */
		T put(String key, Object value) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				AdLogger.log(null, "Adbrix_QA", "invalid property " + key, Log.WARN);
			}
			return (T) this;
		}

		/**
		 * Merges the given keys over those already set, so whichever is set later wins. For
		 * example, setStageName("1-3") followed by setProperties({stage_name:"x"}) leaves "x". A
		 * null map changes nothing.
		 */
		public T setProperties(JSONObject properties) {
			merge(json, properties);
			return (T) this;
		}
	}

	/**
	 * Copies each top-level key of from into into, replacing values already there, and returns
	 * into so record can nest the calls. A key whose put fails is logged and skipped, and the
	 * remaining keys are still copied.
	 */
	static JSONObject merge(JSONObject into, JSONObject from) {
		if (from != null) {
			Iterator<String> keys = from.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					into.put(key, from.get(key));
				} catch (Exception e) {
					AdLogger.log(null, "Adbrix_QA", "invalid property " + key, Log.WARN);
				}
			}
		}
		return into;
	}

	public static class GameProperties {
		public static class TutorialComplete extends EventProperties<TutorialComplete> {
			public TutorialComplete setIsSkip(boolean isSkip) {
				return put("is_skip", isSkip);
			}
		}

		public static class CharacterCreated extends EventProperties<CharacterCreated> {
		}

		public static class StageCleared extends EventProperties<StageCleared> {
			public StageCleared setStageName(String stageName) {
				return put("stage_name", stageName);
			}
		}

		public static class LevelAchieved extends EventProperties<LevelAchieved> {
			public LevelAchieved setLevel(int level) {
				return put("level", level);
			}
		}
	}

	public static class CommonProperties {
		public static class SignUp extends EventProperties<SignUp> {
		}

		public static class Invite extends EventProperties<Invite> {
		}

		public static class UseCredit extends EventProperties<UseCredit> {
		}

		public static class AppUpdate extends EventProperties<AppUpdate> {
			public AppUpdate setPrevVersion(String version) {
				return put("prev_ver", version);
			}

			public AppUpdate setCurrVersion(String version) {
				return put("curr_ver", version);
			}
		}
	}

	/** Up to five levels, in the order given; a null level is left out. */
	public static class CommerceCategoriesModel {
		final JSONArray categories = new JSONArray();

		public CommerceCategoriesModel setCategory(String category) {
			// A null category is skipped without using a slot, and once five are held further
			// calls are ignored: a, null, b, c, d, e, f keeps [a, b, c, d, e].
			if (category != null && categories.length() < 5) {
				categories.put(category);
			}
			return this;
		}
	}

	/**
	 * The keys set here form the product's JSON, which fields() places in a products array or
	 * under product.
	 */
	public static class CommerceProductModel extends EventProperties<CommerceProductModel> {
		public CommerceProductModel setProductID(String id) {
			return put("product_id", id);
		}

		public CommerceProductModel setProductName(String name) {
			return put("product_name", name);
		}

		public CommerceProductModel setPrice(double price) {
			return put("price", price);
		}

		public CommerceProductModel setDiscount(double discount) {
			return put("discount", discount);
		}

		public CommerceProductModel setQuantity(int quantity) {
			return put("quantity", quantity);
		}

		public CommerceProductModel setCurrency(Currency currency) {
			// Stores the enum's name, so USD becomes "USD"; a null currency puts null, which
			// removes any currency set before.
			return put("currency", currency == null ? null : currency.name());
		}

		public CommerceProductModel setCategory(CommerceCategoriesModel category) {
			// Puts the model's categories array under categories; a null model removes the key.
			return put("categories", category == null ? null : category.categories);
		}

		public CommerceProductModel setExtraAttrs(JSONObject extraAttrs) {
			return put("extra_attrs", extraAttrs);
		}
	}

	public static class UserProperties extends EventProperties<UserProperties> {
		public UserProperties setProperty(String key, String value) {
			return put(key, value);
		}

		public UserProperties setProperty(String key, int value) {
			return put(key, value);
		}

		public UserProperties setProperty(String key, float value) {
			// Widens the float to double first, so 0.1f is stored as 0.10000000149011612.
			return put(key, (double) value);
		}

		public UserProperties setProperty(String key, double value) {
			return put(key, value);
		}

		public UserProperties setProperty(String key, boolean value) {
			return put(key, value);
		}

		public UserProperties setProperty(String key, long value) {
			return put(key, value);
		}
	}

	/**
	 * Starts from an empty object, copies the builder's keys, then merges extras over them, so on
	 * a clash the extra wins. For example, properties {stage_name:"1-3"} with extras
	 * {stage_name:"x"} sends "x". Null properties or extras add nothing. The timestamp, 0
	 * included, goes to SdkCore.addEvent unchanged.
	 */
	static void record(String name, EventProperties<?> properties, JSONObject extras, long timestamp) {
		JSONObject params = new JSONObject();
		if (properties != null) {
			merge(params, properties.json);
		}
		SdkCore.getInstance().addEvent(name, merge(params, extras), timestamp);
	}

	/** The event's own fields: products (null entries left out), category, order and money. */
	static EventProperties<?> fields(Object... keysAndValues) {
		// Reads the arguments as key, value pairs, so every caller passes an even count with a
		// String at each even index. A List becomes a JSONArray of each product's JSON, a product
		// becomes its JSON, a categories model becomes its array and an enum becomes its name, so
		// CommercePaymentMethod.CreditCard is stored as "CreditCard". A null value, such as a null
		// item list, leaves the key out, while an empty list gives an empty array.
		EventProperties<?> fields = new EventProperties();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			if (value instanceof List) {
				JSONArray products = new JSONArray();
				for (Object product : (List<?>) value) {
					// Each non-null element is cast to CommerceProductModel, so the lists must
					// hold only those.
					if (product != null) products.put(((CommerceProductModel) product).json);
				}
				value = products;
			} else if (value instanceof CommerceProductModel) {
				value = ((CommerceProductModel) value).json;
			} else if (value instanceof CommerceCategoriesModel) {
				value = ((CommerceCategoriesModel) value).categories;
			} else if (value instanceof Enum) {
				value = ((Enum<?>) value).name();
			}
			fields.put((String) keysAndValues[i], value);
		}
		return fields;
	}

	/**
	 * Only hands the listener to SdkCore, which decides when it is called; the deferred deep-link
	 * listener below works the same way.
	 */
	public static void setInitlizeSdkListenr(InitilizeSdkListenr listener) {
		SdkCore.getInstance().setInitListener(listener);
	}

	public static void setDeferredDeeplinkListener(DeferredDeeplinkListener listener) {
		SdkCore.getInstance().setDeeplinkListener(listener);
	}

	public static void deeplinkEvent(Activity activity) {
		// Uses the data URI of the activity's intent; with no intent or no data the event is still
		// recorded, just without deeplink_url, because a null value is not stored.
		Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
		record("deeplink_open", fields("deeplink_url", uri == null ? null : uri.toString()), null, 0);
	}

	public static void gdprForgetMe(Context context) {
		SdkCore.getInstance().gdprForgetMe(context);
	}

	/**
	 * These four overloads differ only in defaults: no time passes 0 and no properties passes
	 * null. With no builder, the caller's JSON becomes the whole parameter object.
	 */
	public static void event(String eventName) {
		record(eventName, null, null, 0);
	}

	public static void event(String eventName, long timestamp) {
		record(eventName, null, null, timestamp);
	}

	public static void event(String eventName, JSONObject properties) {
		record(eventName, null, properties, 0);
	}

	public static void event(String eventName, JSONObject properties, long timestamp) {
		record(eventName, null, properties, timestamp);
	}

	public static void login(String userId) {
		login(userId, 0);
	}

	/**
	 * Stores the id on SdkCore before recording, then sends it as the event's user_id; a null id
	 * leaves user_id out of the event.
	 */
	public static void login(String userId, long timestamp) {
		SdkCore.getInstance().userId = userId;
		record("login", fields("user_id", userId), null, timestamp);
	}

	/**
	 * Writes the count only; unlike the time interval below, no timer is restarted.
	 */
	public static void setEventUploadCountInterval(AdBrixEventUploadCountInterval interval) {
		SdkCore.getInstance().uploadCountInterval = interval.count;
	}

	public static void setEventUploadTimeInterval(AdBrixEventUploadTimeInterval interval) {
		SdkCore.getInstance().uploadTimeIntervalMs = interval.seconds * 1000L;
		// Restarts the timer so the new period takes effect now; the 1000L keeps the
		// multiplication in long.
		SdkCore.getInstance().restartUploadTimer();
	}

	public static void setLogLevel(AdBrixLogLevel level) {
		AdLogger.setLevel(level.priority);
	}

	/**
	 * This and the setters below it through setCustomDeviceId only write a field on the SdkCore
	 * singleton, with no checks, so a negative age is stored as given.
	 */
	public static void setPushEnable(boolean enable) {
		SdkCore.getInstance().pushEnable = enable;
	}

	public static void setRegistrationId(String token) {
		SdkCore.getInstance().registrationId = token;
	}

	public static void setEnableLocationListening(boolean enable) {
		SdkCore.getInstance().locationListening = enable;
	}

	public static void setLocation(double latitude, double longitude) {
		// Stored as a two-element array, latitude first.
		SdkCore.getInstance().location = new double[]{latitude, longitude};
	}

	public static void setAge(int age) {
		SdkCore.getInstance().age = age;
	}

	public static void setGender(AbxGender gender) {
		SdkCore.getInstance().gender = gender;
	}

	public static void setCustomDeviceId(String deviceId) {
		SdkCore.getInstance().customDeviceId = deviceId;
	}

	public static void saveUserProperties(UserProperties properties) {
		// Hands the builder's own JSON object to SdkCore rather than a merged copy, unlike record.
		SdkCore.getInstance().saveUserProperties(properties.json);
	}

	/**
	 * Each short overload fills in null properties and a 0 timestamp and calls the full form, and
	 * only that form calls record, with the event's fixed name.
	 */
	public static class Game {
		public static void tutorialComplete(GameProperties.TutorialComplete properties) {
			tutorialComplete(properties, 0);
		}

		public static void tutorialComplete(GameProperties.TutorialComplete properties, long timestamp) {
			record("tutorial_complete", properties, null, timestamp);
		}

		public static void characterCreated() {
			characterCreated(null, 0);
		}

		public static void characterCreated(long timestamp) {
			characterCreated(null, timestamp);
		}

		public static void characterCreated(GameProperties.CharacterCreated properties) {
			characterCreated(properties, 0);
		}

		public static void characterCreated(GameProperties.CharacterCreated properties, long timestamp) {
			record("character_created", properties, null, timestamp);
		}

		public static void stageCleared() {
			stageCleared(null, 0);
		}

		public static void stageCleared(long timestamp) {
			stageCleared(null, timestamp);
		}

		public static void stageCleared(GameProperties.StageCleared properties) {
			stageCleared(properties, 0);
		}

		public static void stageCleared(GameProperties.StageCleared properties, long timestamp) {
			record("stage_cleared", properties, null, timestamp);
		}

		public static void levelAchieved(GameProperties.LevelAchieved properties) {
			levelAchieved(properties, 0);
		}

		public static void levelAchieved(GameProperties.LevelAchieved properties, long timestamp) {
			record("level_achieved", properties, null, timestamp);
		}
	}

	/**
	 * As in Game, the short overloads fill in null and 0. signUp and invite put the channel's enum
	 * name into the fields and pass their properties as extras. So a sign_channel key in the
	 * properties replaces the channel: Kakao with {sign_channel:"x"} records "x".
	 */
	public static class Common {
		public static void signUp(CommonSignUpChannel channel) {
			signUp(channel, null, 0);
		}

		public static void signUp(CommonSignUpChannel channel, long timestamp) {
			signUp(channel, null, timestamp);
		}

		public static void signUp(CommonSignUpChannel channel, CommonProperties.SignUp properties) {
			signUp(channel, properties, 0);
		}

		public static void signUp(CommonSignUpChannel channel, CommonProperties.SignUp properties, long timestamp) {
			record("sign_up", fields("sign_channel", channel), properties == null ? null : properties.json, timestamp);
		}

		public static void invite(CommonInviteChannel channel) {
			invite(channel, null, 0);
		}

		public static void invite(CommonInviteChannel channel, long timestamp) {
			invite(channel, null, timestamp);
		}

		public static void invite(CommonInviteChannel channel, CommonProperties.Invite properties) {
			invite(channel, properties, 0);
		}

		public static void invite(CommonInviteChannel channel, CommonProperties.Invite properties, long timestamp) {
			record("invite", fields("invite_channel", channel), properties == null ? null : properties.json, timestamp);
		}

		public static void appUpdate(CommonProperties.AppUpdate properties) {
			appUpdate(properties, 0);
		}

		public static void appUpdate(CommonProperties.AppUpdate properties, long timestamp) {
			record("app_update", properties, null, timestamp);
		}

		public static void useCredit() {
			useCredit(null, 0);
		}

		public static void useCredit(long timestamp) {
			useCredit(null, timestamp);
		}

		public static void useCredit(CommonProperties.UseCredit properties) {
			useCredit(properties, 0);
		}

		public static void useCredit(CommonProperties.UseCredit properties, long timestamp) {
			record("use_credit", properties, null, timestamp);
		}

		public static void purchase(String orderId, List<CommerceProductModel> items, double discount, double deliveryCharge, CommercePaymentMethod method) {
			purchase(orderId, items, discount, deliveryCharge, method, null, 0);
		}

		public static void purchase(String orderId, List<CommerceProductModel> items, double discount, double deliveryCharge, CommercePaymentMethod method, long timestamp) {
			purchase(orderId, items, discount, deliveryCharge, method, null, timestamp);
		}

		public static void purchase(String orderId, List<CommerceProductModel> items, double discount, double deliveryCharge, CommercePaymentMethod method, JSONObject extras) {
			purchase(orderId, items, discount, deliveryCharge, method, extras, 0);
		}

		public static void purchase(String orderId, List<CommerceProductModel> items, double discount, double deliveryCharge, CommercePaymentMethod method, JSONObject extras, long timestamp) {
			// Take orderId "order-1", one product, discount 0, delivery charge 0 and CreditCard.
			// The purchase event then holds order_id "order-1", products with one product object,
			// discount 0.0, delivery_charge 0.0 and payment_method "CreditCard", with any extras
			// merged over them.
			record("purchase", fields("order_id", orderId, "products", items, "discount", discount,
					"delivery_charge", deliveryCharge, "payment_method", method), extras, timestamp);
		}
	}

	/**
	 * Follows the same overload pattern. viewHome and paymentInfoAdded have no fields of their
	 * own, so their parameters are just the extras, and paymentInfoAdded has only a no-argument
	 * form and a full form.
	 */
	public static class Commerce {
		public static void viewHome() {
			viewHome(null, 0);
		}

		public static void viewHome(JSONObject extras) {
			viewHome(extras, 0);
		}

		public static void viewHome(JSONObject extras, long timestamp) {
			record("view_home", null, extras, timestamp);
		}

		public static void categoryView(CommerceCategoriesModel category, List<CommerceProductModel> items) {
			categoryView(category, items, null, 0);
		}

		public static void categoryView(CommerceCategoriesModel category, List<CommerceProductModel> items, long timestamp) {
			categoryView(category, items, null, timestamp);
		}

		public static void categoryView(CommerceCategoriesModel category, List<CommerceProductModel> items, JSONObject extras) {
			categoryView(category, items, extras, 0);
		}

		public static void categoryView(CommerceCategoriesModel category, List<CommerceProductModel> items, JSONObject extras, long timestamp) {
			// The categories model becomes its array under categories, even when empty; a null
			// model or null list leaves that key out.
			record("category_view", fields("categories", category, "products", items), extras, timestamp);
		}

		public static void productView(CommerceProductModel product) {
			productView(product, null, 0);
		}

		public static void productView(CommerceProductModel product, long timestamp) {
			productView(product, null, timestamp);
		}

		public static void productView(CommerceProductModel product, JSONObject extras) {
			productView(product, extras, 0);
		}

		public static void productView(CommerceProductModel product, JSONObject extras, long timestamp) {
			// The single product is stored as its JSON object under product, not inside an array.
			record("product_view", fields("product", product), extras, timestamp);
		}

		public static void listView(List<CommerceProductModel> items) {
			listView(items, null, 0);
		}

		public static void listView(List<CommerceProductModel> items, long timestamp) {
			listView(items, null, timestamp);
		}

		public static void listView(List<CommerceProductModel> items, JSONObject extras) {
			listView(items, extras, 0);
		}

		public static void listView(List<CommerceProductModel> items, JSONObject extras, long timestamp) {
			record("list_view", fields("products", items), extras, timestamp);
		}

		public static void share(CommerceSharingChannel channel, CommerceProductModel product) {
			share(channel, product, null, 0);
		}

		public static void share(CommerceSharingChannel channel, CommerceProductModel product, long timestamp) {
			share(channel, product, null, timestamp);
		}

		public static void share(CommerceSharingChannel channel, CommerceProductModel product, JSONObject extras) {
			share(channel, product, extras, 0);
		}

		public static void share(CommerceSharingChannel channel, CommerceProductModel product, JSONObject extras, long timestamp) {
			// The channel is stored by its enum name, so KakaoTalk becomes "KakaoTalk"; a null
			// channel leaves sharing_channel out.
			record("share", fields("sharing_channel", channel, "product", product), extras, timestamp);
		}

		public static void addToCart(List<CommerceProductModel> items) {
			addToCart(items, null, 0);
		}

		public static void addToCart(List<CommerceProductModel> items, long timestamp) {
			addToCart(items, null, timestamp);
		}

		public static void addToCart(List<CommerceProductModel> items, JSONObject extras) {
			addToCart(items, extras, 0);
		}

		public static void addToCart(List<CommerceProductModel> items, JSONObject extras, long timestamp) {
			record("add_to_cart", fields("products", items), extras, timestamp);
		}

		public static void addToWishList(CommerceProductModel product) {
			addToWishList(product, null, 0);
		}

		public static void addToWishList(CommerceProductModel product, long timestamp) {
			addToWishList(product, null, timestamp);
		}

		public static void addToWishList(CommerceProductModel product, JSONObject extras) {
			addToWishList(product, extras, 0);
		}

		public static void addToWishList(CommerceProductModel product, JSONObject extras, long timestamp) {
			record("add_to_wishlist", fields("product", product), extras, timestamp);
		}

		public static void cartView(List<CommerceProductModel> items) {
			cartView(items, null, 0);
		}

		public static void cartView(List<CommerceProductModel> items, long timestamp) {
			cartView(items, null, timestamp);
		}

		public static void cartView(List<CommerceProductModel> items, JSONObject extras) {
			cartView(items, extras, 0);
		}

		public static void cartView(List<CommerceProductModel> items, JSONObject extras, long timestamp) {
			record("cart_view", fields("products", items), extras, timestamp);
		}

		public static void reviewOrder(String orderId, List<CommerceProductModel> items, double discount, double deliveryCharge) {
			reviewOrder(orderId, items, discount, deliveryCharge, null, 0);
		}

		public static void reviewOrder(String orderId, List<CommerceProductModel> items, double discount, double deliveryCharge, long timestamp) {
			reviewOrder(orderId, items, discount, deliveryCharge, null, timestamp);
		}

		public static void reviewOrder(String orderId, List<CommerceProductModel> items, double discount, double deliveryCharge, JSONObject extras) {
			reviewOrder(orderId, items, discount, deliveryCharge, extras, 0);
		}

		public static void reviewOrder(String orderId, List<CommerceProductModel> items, double discount, double deliveryCharge, JSONObject extras, long timestamp) {
			record("review_order", fields("order_id", orderId, "products", items, "discount", discount,
					"delivery_charge", deliveryCharge), extras, timestamp);
		}

		public static void search(String keyword, List<CommerceProductModel> items) {
			search(keyword, items, null, 0);
		}

		public static void search(String keyword, List<CommerceProductModel> items, long timestamp) {
			search(keyword, items, null, timestamp);
		}

		public static void search(String keyword, List<CommerceProductModel> items, JSONObject extras) {
			search(keyword, items, extras, 0);
		}

		public static void search(String keyword, List<CommerceProductModel> items, JSONObject extras, long timestamp) {
			record("search", fields("keyword", keyword, "products", items), extras, timestamp);
		}

		public static void refund(String orderId, List<CommerceProductModel> items, double penaltyCharge) {
			refund(orderId, items, penaltyCharge, null, 0);
		}

		public static void refund(String orderId, List<CommerceProductModel> items, double penaltyCharge, long timestamp) {
			refund(orderId, items, penaltyCharge, null, timestamp);
		}

		public static void refund(String orderId, List<CommerceProductModel> items, double penaltyCharge, JSONObject extras) {
			refund(orderId, items, penaltyCharge, extras, 0);
		}

		public static void refund(String orderId, List<CommerceProductModel> items, double penaltyCharge, JSONObject extras, long timestamp) {
			// The penalty charge is stored as a double, so 0 arrives as 0.0 under penalty_charge.
			record("refund", fields("order_id", orderId, "products", items, "penalty_charge", penaltyCharge), extras, timestamp);
		}

		public static void paymentInfoAdded() {
			paymentInfoAdded(null, 0);
		}

		public static void paymentInfoAdded(JSONObject extras, long timestamp) {
			record("payment_info_added", null, extras, timestamp);
		}
	}
}
