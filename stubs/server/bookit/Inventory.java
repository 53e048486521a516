/*
 * Part of the stand-in for the BookIt booking REST server (see BookItServer): the inventory it sells,
 * read from inventory.json beside it on the class path, with the location look-ups built on it.
 */
package bookit;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Inventory {

    static final class City {
        String code, name, state, country;
        double lat, lon, hotelTax;
        int market;
        List<Area> areas = new ArrayList<>();
        transient List<Airport> airports = new ArrayList<>();

        /** "Denver, CO" for US cities, "Cancun, MX" elsewhere. */
        String label() {
            return name + ", " + ("US".equals(country) && !state.isEmpty() ? state : country);
        }
    }

    static final class Area {
        String id, name;
    }

    static final class Airport {
        String code, city, name;
        double lat, lon;
        int utcOffset;
        transient City cityRef;
    }

    static final class Amenity {
        String code, name;
    }

    static final class Hotel {
        String id, city, area, name, mysteryName = "", connection, address1, postalCode, airport;
        String snipe = "", description = "", checkIn = "3:00 PM", checkOut = "11:00 AM";
        float stars;
        double lat, lon;
        boolean mystery;
        List<String> amenities = new ArrayList<>();
        List<Img> images = new ArrayList<>();
        List<RoomType> rooms = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
        transient City cityRef;

        /** Mystery hotels keep their name hidden until booked. */
        String shownName() {
            return mystery ? mysteryName : name;
        }

        Area areaRef() {
            for (Area a : cityRef.areas) {
                if (a.id.equals(area)) {
                    return a;
                }
            }
            return null;
        }

        RoomType room(String roomId) {
            for (RoomType r : rooms) {
                if (r.id.equals(roomId)) {
                    return r;
                }
            }
            return null;
        }

        /** Average overall grade of the reviews, out of 5, one decimal. */
        float reviewRating() {
            if (reviews.isEmpty()) {
                return 0f;
            }
            double sum = 0;
            for (Review r : reviews) {
                sum += r.overall;
            }
            return Math.round(sum / reviews.size() * 10) / 10f;
        }
    }

    static final class Img {
        String color, caption = "";
    }

    static final class RoomType {
        String id, code, name, description = "", color;
        int maxGuests, count;
        double price, weekendPrice;
        Promotion promotion;
    }

    static final class Promotion {
        String headline = "", includes = "";
        double percentOff;
        int minNights;
    }

    static final class Review {
        String name, created, city = "", state = "", description = "";
        int overall, quality, value, cleanliness, efficiency, friendliness;
        boolean willReturn;
    }

    static final class Airline {
        String code, name, hub = "", logoColor;
        List<String> departures = new ArrayList<>();
        int numberBase;
        double fareFactor = 1.0;
        boolean lcc, restricted;
        Baggage baggage;
    }

    static final class Baggage {
        String firstBag, secondBag, carryOn;
    }

    static final class CarVendor {
        String name, email, logoColor;
    }

    static final class Car {
        String id, vendor, make, promotion = "";
        @SerializedName("class")
        String carClass;
        int passengers;
        double daily;
        List<String> airports = new ArrayList<>();
    }

    static final class Coupon {
        String code, headline;
        double percentOff, amountOff, minSubtotal;
    }

    static final class MemberSeed {
        String memberId, firstName, middleName = "", lastName, email, password, address1 = "", address2 = "",
                city = "", state = "", postal = "", country = "", gender = "", dob = "", phoneHome = "",
                airport = "", currency = "USD";
    }

    static final class SeedBooking {
        String member, tripType, hotel, room;
        int daysFromToday, nights, adults;
    }

    List<City> cities = new ArrayList<>();
    List<Airport> airports = new ArrayList<>();
    List<Amenity> amenities = new ArrayList<>();
    List<Hotel> hotels = new ArrayList<>();
    List<Airline> airlines = new ArrayList<>();
    List<CarVendor> carVendors = new ArrayList<>();
    List<Car> cars = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<String> paymentIssuers = new ArrayList<>();
    List<MemberSeed> members = new ArrayList<>();
    List<SeedBooking> seedBookings = new ArrayList<>();
    Map<String, String> terms = new LinkedHashMap<>();

    /** Image id to its colour, for every picture the server hands out. */
    transient Map<String, String> imageColors = new LinkedHashMap<>();

    static Inventory load() {
        InputStream in = Inventory.class.getResourceAsStream("/bookit/inventory.json");
        if (in == null) {
            throw new IllegalStateException("bookit/inventory.json is not on the class path");
        }
        Inventory inv;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            inv = new Gson().fromJson(reader, Inventory.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read bookit/inventory.json", e);
        }
        inv.link();
        return inv;
    }

    private void link() {
        imageColors = new LinkedHashMap<>();
        for (Airport a : airports) {
            a.cityRef = city(a.city);
            a.cityRef.airports.add(a);
        }
        for (Hotel h : hotels) {
            h.cityRef = city(h.city);
            for (int i = 0; i < h.images.size(); i++) {
                imageColors.put(hotelImageId(h, i), h.images.get(i).color);
            }
            for (RoomType r : h.rooms) {
                imageColors.put(roomImageId(h, r), r.color);
            }
        }
        for (Airline a : airlines) {
            imageColors.put(airlineLogoId(a), a.logoColor);
        }
        for (CarVendor v : carVendors) {
            imageColors.put(vendorLogoId(v), v.logoColor);
        }
    }

    static String hotelImageId(Hotel h, int index) {
        return "hotel-" + h.id + "-" + (index + 1);
    }

    static String roomImageId(Hotel h, RoomType r) {
        return "room-" + h.id + "-" + r.id;
    }

    static String airlineLogoId(Airline a) {
        return "airline-" + a.code;
    }

    static String vendorLogoId(CarVendor v) {
        return "vendor-" + v.name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
    }

    City city(String code) {
        for (City c : cities) {
            if (c.code.equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    Airport airport(String code) {
        for (Airport a : airports) {
            if (a.code.equalsIgnoreCase(code)) {
                return a;
            }
        }
        return null;
    }

    Hotel hotel(String id) {
        for (Hotel h : hotels) {
            if (h.id.equals(id)) {
                return h;
            }
        }
        return null;
    }

    Airline airline(String code) {
        for (Airline a : airlines) {
            if (a.code.equals(code)) {
                return a;
            }
        }
        return null;
    }

    CarVendor vendor(String name) {
        for (CarVendor v : carVendors) {
            if (v.name.equals(name)) {
                return v;
            }
        }
        return null;
    }

    Car car(String id) {
        for (Car c : cars) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    String amenityName(String code) {
        for (Amenity a : amenities) {
            if (a.code.equals(code)) {
                return a.name;
            }
        }
        return null;
    }

    /**
     * Airports for a location id: an airport code gives that airport, a city code gives the city's
     * airports. Anything else gives an empty list.
     */
    List<Airport> airportsFor(String id) {
        List<Airport> result = new ArrayList<>();
        if (id == null) {
            return result;
        }
        Airport a = airport(id.trim());
        if (a != null) {
            result.add(a);
        } else {
            City c = city(id.trim());
            if (c != null) {
                result.addAll(c.airports);
            }
        }
        return result;
    }

    /**
     * The city a piece of text names: "Denver, CO (DEN)", "Denver, CO", "Denver, CO, US", "DEN",
     * "NYC" or "denver" all find Denver or New York. Null when nothing matches.
     */
    City findCity(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("\\(([A-Za-z]{3})\\)").matcher(t);
        if (code.find()) {
            List<Airport> byCode = airportsFor(code.group(1));
            if (!byCode.isEmpty()) {
                return byCode.get(0).cityRef;
            }
        }
        List<Airport> byId = airportsFor(t);
        if (!byId.isEmpty()) {
            return byId.get(0).cityRef;
        }
        String head = t.split("[,(]")[0].trim().toLowerCase(Locale.US);
        if (head.isEmpty()) {
            return null;
        }
        for (City c : cities) {
            if (c.name.toLowerCase(Locale.US).equals(head)) {
                return c;
            }
        }
        for (City c : cities) {
            if (c.name.toLowerCase(Locale.US).startsWith(head)) {
                return c;
            }
        }
        return null;
    }

    /** Great-circle distance in statute miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double r = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static double miles(Airport a, Airport b) {
        return miles(a.lat, a.lon, b.lat, b.lon);
    }

    /** Airports within maxMiles of a point, nearest first. */
    List<Airport> nearestAirports(double lat, double lon, double maxMiles) {
        List<Airport> result = new ArrayList<>();
        for (Airport a : airports) {
            if (miles(lat, lon, a.lat, a.lon) <= maxMiles) {
                result.add(a);
            }
        }
        result.sort(Comparator.comparingDouble(a -> miles(lat, lon, a.lat, a.lon)));
        return result;
    }
}
