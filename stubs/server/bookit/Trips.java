/*
 * Part of the stand-in for the BookIt booking REST server (see BookItServer): searches, their hotel,
 * flight and car results and prices, itineraries, promo codes and bookings with their vouchers.
 */
package bookit;

import bookit.Inventory.Airline;
import bookit.Inventory.Airport;
import bookit.Inventory.Car;
import bookit.Inventory.City;
import bookit.Inventory.Hotel;
import bookit.Inventory.RoomType;
import bookit.Members.Member;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static bookit.BookItServer.fail;
import static bookit.BookItServer.obj;

final class Trips {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter CAR_TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    static final int SEATS_PER_FLIGHT = 40;
    static final double BUNDLE_SAVING = 0.07;
    static final double CAR_TAX = 0.10;
    static final double YOUNG_DRIVER_FEE = 25;

    /** A kept search: the criteria as understood, and where they lead. */
    static final class Search {
        String id, tripType, packageType, currency = "USD";
        boolean hotel, flight, car;
        LocalDate from, to;
        int nights, adults, children, driverAge;
        String carFromTime = "", carToTime = "";
        String fromLocation = "", toLocation = "", text = "";
        List<SearchRoom> rooms = new ArrayList<>();
        List<int[]> flightChildren = new ArrayList<>();   // {age, lap}
        City city;
        List<Airport> origins = new ArrayList<>(), destinations = new ArrayList<>();
        Airport carAirport;
        List<Leg> outbound = new ArrayList<>(), inbound = new ArrayList<>();

        /** Children as {age, lap}: the flight's list when flying, else the room ages. */
        List<int[]> childList() {
            if (flight) {
                return flightChildren;
            }
            List<int[]> list = new ArrayList<>();
            for (SearchRoom r : rooms) {
                for (int age : r.ages) {
                    list.add(new int[]{age, 0});
                }
            }
            return list;
        }

        int laps() {
            int n = 0;
            for (int[] c : childList()) {
                n += c[1];
            }
            return flight ? n : 0;
        }

        int seated() {
            return adults + children - laps();
        }
    }

    static final class SearchRoom {
        int number, adults, children;
        List<Integer> ages = new ArrayList<>();
    }

    static final class Leg {
        String id;
        Airline airline;
        List<Segment> segments = new ArrayList<>();
        double fare;
        boolean overnight;
    }

    static final class Segment {
        Airline airline;
        int number, minutes, miles;
        Airport from, to;
        LocalDateTime departure, arrival;
    }

    static final class Price {
        double hotelBase, hotelSub, hotelTax, nightlyBase, nightly;
        double flightSub, flightTax;
        List<double[]> fares = new ArrayList<>();   // per traveller {fare, tax}, adults first
        double carSub, carTax;
        int carDays;
        double bundleSaving, subtotal, taxes, total, fullPrice;
        String promoHeadline = "", promoIncludes = "";
    }

    /** One bookable combination: a hotel room, a round-trip flight, a car, or a package of them. */
    static final class Offer {
        Hotel hotel;
        RoomType room;
        int out = -1, ret = -1;
        Car car;
        Price price;
        String id;
    }

    static final class Itinerary {
        String id, memberId, searchId, resultId, coupon;
        Integer bookingId;
    }

    static final class Booking {
        int id;
        String memberId, fromDate;
        Map<String, Object> voucher, summary;
    }

    private static final class Hold {
        String hotelId, roomId;
        LocalDate from, to;
        int rooms;
    }

    private final Inventory inv;
    private final Members members;
    private final Map<String, Search> searches = new HashMap<>();
    private final Map<String, Itinerary> itineraries = new HashMap<>();
    private final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, Integer> seatsTaken = new HashMap<>();
    private final List<Hold> holds = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextItinerary = 5001;
    private int nextBooking = 1001;

    Trips(Inventory inv, Members members) {
        this.inv = inv;
        this.members = members;
    }

    // ------------------------------------------------------------------------------------------
    // POST /api/search
    // ------------------------------------------------------------------------------------------

    Search createSearch(Map<String, String> f) {
        Search s = new Search();
        s.tripType = text(f, "tripType").toUpperCase(Locale.US);
        String pt = text(f, "packageType").toLowerCase(Locale.US);
        switch (s.tripType) {
            case "HOTEL":
                if (!pt.isEmpty() && !pt.equals("h")) {
                    throw fail(400, "InvalidPackageType", "A hotel search takes package type h.");
                }
                s.hotel = true;
                s.packageType = "";
                break;
            case "FLIGHT":
                if (!pt.isEmpty() && !pt.equals("f")) {
                    throw fail(400, "InvalidPackageType", "A flight search takes package type f.");
                }
                s.flight = true;
                s.packageType = "";
                break;
            case "PACKAGE":
                if (!pt.equals("hf") && !pt.equals("hc") && !pt.equals("hfc")) {
                    throw fail(400, "InvalidPackageType", "A package is hf, hc or hfc.");
                }
                s.hotel = true;
                s.flight = pt.contains("f");
                s.car = pt.contains("c");
                s.packageType = pt;
                break;
            default:
                throw fail(400, "InvalidTripType", "The trip type must be HOTEL, FLIGHT or PACKAGE.");
        }
        String currency = text(f, "currency");
        if (currency.isEmpty()) {
            throw fail(400, "CurrencyNotSpecified", "Please give the currency.");
        }
        if (!currency.equalsIgnoreCase("USD")) {
            throw fail(400, "CurrencyNotSpecified", "Only USD is supported.");
        }

        // dates; nights always come from them
        if (text(f, "fromDate").isEmpty() || text(f, "toDate").isEmpty()) {
            throw fail(400, "InsufficientSearchCriteria", "Please give both travel dates.");
        }
        try {
            s.from = LocalDate.parse(text(f, "fromDate"));
            s.to = LocalDate.parse(text(f, "toDate"));
        } catch (DateTimeParseException e) {
            throw fail(400, "InvalidDateRange", "Dates must be written yyyy-MM-dd.");
        }
        LocalDate today = LocalDate.now();
        if (!s.to.isAfter(s.from)) {
            throw fail(400, "InvalidDateRange", "The return date must be after the departure date.");
        }
        if (s.from.isBefore(today)) {
            throw fail(400, "InvalidDateRange", "The departure date cannot be in the past.");
        }
        if (s.flight && !s.from.isAfter(today)) {
            throw fail(400, "InvalidDateRange", "Flights must depart tomorrow or later.");
        }
        if (s.from.isAfter(today.plusDays(330))) {
            throw fail(400, "InvalidDateRange", "Trips can be booked up to 330 days ahead.");
        }
        s.nights = (int) (s.to.toEpochDay() - s.from.toEpochDay());
        if (s.nights > 30) {
            throw fail(400, "InvalidDateRange", "Trips are limited to 30 nights.");
        }

        // guests
        s.adults = number(f, "adults", 0);
        s.children = number(f, "children", 0);
        if (s.hotel) {
            for (int i = 0; f.containsKey("rooms[" + i + "][adults]"); i++) {
                SearchRoom r = new SearchRoom();
                r.number = number(f, "rooms[" + i + "][roomNumber]", i + 1);
                r.adults = number(f, "rooms[" + i + "][adults]", 0);
                r.children = number(f, "rooms[" + i + "][children]", 0);
                for (int j = 0; f.containsKey("rooms[" + i + "][ages][" + j + "]"); j++) {
                    r.ages.add(childAge(text(f, "rooms[" + i + "][ages][" + j + "]")));
                }
                if (r.adults < 1) {
                    throw fail(400, "InvalidGuestCount", "Each room needs at least one adult.");
                }
                if (r.ages.size() != r.children) {
                    throw fail(400, "ChildAgesMissing", "Please give the age of each child in room " + r.number + ".");
                }
                if (r.adults + r.children > 6) {
                    throw fail(400, "InvalidGuestCount", "A room holds at most 6 guests.");
                }
                s.rooms.add(r);
            }
            if (s.rooms.isEmpty()) {
                throw fail(400, "InsufficientSearchCriteria", "Please choose at least one room.");
            }
            if (s.rooms.size() > 3) {
                throw fail(400, "InvalidGuestCount", "At most 3 rooms can be booked at once.");
            }
            int adults = 0, children = 0;
            for (SearchRoom r : s.rooms) {
                adults += r.adults;
                children += r.children;
            }
            if (adults != s.adults || children != s.children) {
                throw fail(400, "InvalidGuestCount", "The guest totals do not match the rooms.");
            }
        }
        if (s.adults < 1) {
            throw fail(400, "InvalidGuestCount", "At least one adult must travel.");
        }
        if (s.children < 0 || (s.flight && s.adults + s.children > 9)) {
            throw fail(400, "InvalidGuestCount", "At most 9 travellers can fly on one booking.");
        }
        if (s.flight) {
            for (int i = 0; f.containsKey("flightChildAges[" + i + "][age]"); i++) {
                int age = childAge(text(f, "flightChildAges[" + i + "][age]"));
                int lap = number(f, "flightChildAges[" + i + "][lap]", 0);
                s.flightChildren.add(new int[]{age, lap == 1 ? 1 : 0});
            }
            if (s.flightChildren.isEmpty() && s.hotel) {
                for (SearchRoom r : s.rooms) {
                    for (int age : r.ages) {
                        s.flightChildren.add(new int[]{age, 0});
                    }
                }
            }
            if (s.flightChildren.size() != s.children) {
                throw fail(400, "ChildAgesMissing", "Please give the age of each child.");
            }
            int laps = 0;
            for (int[] c : s.flightChildren) {
                if (c[1] == 1 && c[0] > 1) {
                    throw fail(400, "InvalidLapChildAge", "Only children under 2 can travel on a lap.");
                }
                laps += c[1];
            }
            if (laps > s.adults) {
                throw fail(400, "InvalidLapChildCount", "Each lap child needs an adult of their own.");
            }
        }
        if (s.car) {
            s.carFromTime = text(f, "carFromTime");
            s.carToTime = text(f, "carToTime");
            try {
                LocalTime.parse(s.carFromTime.toUpperCase(Locale.US), CAR_TIME);
                LocalTime.parse(s.carToTime.toUpperCase(Locale.US), CAR_TIME);
            } catch (DateTimeParseException e) {
                throw fail(400, "InsufficientSearchCriteria", "Please give the car pick-up and drop-off times, e.g. 12:00 PM.");
            }
            s.driverAge = number(f, "driverAge", 0);
            if (s.driverAge < 21) {
                throw fail(400, "InvalidDriverAge", "The driver must be 21 or older.");
            }
        }

        // places
        s.fromLocation = text(f, "fromLocation");
        s.toLocation = text(f, "toLocation");
        s.text = text(f, "search");
        if (s.tripType.equals("HOTEL")) {
            s.city = firstCity(s.text, s.toLocation, s.fromLocation);
        } else if (s.hotel) {
            List<Airport> to = inv.airportsFor(s.toLocation);
            if (s.car && !s.flight) {
                s.city = firstCity(s.text, s.toLocation);
            } else {
                s.city = !to.isEmpty() ? to.get(0).cityRef : firstCity(s.text);
            }
            if (s.city != null) {
                s.destinations = !to.isEmpty() && to.get(0).cityRef == s.city ? to : s.city.airports;
            }
        } else {
            s.destinations = airportsOrCity(s.toLocation, s.text);
        }
        if (s.hotel && s.city == null) {
            throw fail(404, "LocationNotFound", "We could not find the destination \"" + firstNonEmpty(s.text, s.toLocation) + "\".");
        }
        if (s.flight) {
            if (s.destinations.isEmpty()) {
                throw fail(404, "LocationNotFound", "We could not find the destination \"" + firstNonEmpty(s.toLocation, s.text) + "\".");
            }
            s.origins = airportsOrCity(s.fromLocation, null);
            if (s.origins.isEmpty()) {
                throw fail(404, "LocationNotFound", "We could not find the departure location \"" + s.fromLocation + "\".");
            }
            if (s.origins.get(0).cityRef == s.destinations.get(0).cityRef) {
                throw fail(400, "InsufficientSearchCriteria", "From and To locations cannot be the same.");
            }
            s.outbound = legs(s.origins, s.destinations, s.from);
            s.inbound = legs(s.destinations, s.origins, s.to);
        }
        if (s.car) {
            s.carAirport = s.destinations.isEmpty() ? s.city.airports.get(0) : s.destinations.get(0);
        }
        if (s.text.isEmpty()) {
            s.text = s.city != null ? s.city.label() : s.destinations.get(0).cityRef.label();
        }

        s.id = newSearchId();
        searches.put(s.id, s);
        return s;
    }

    private City firstCity(String... texts) {
        for (String t : texts) {
            City c = inv.findCity(t);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private List<Airport> airportsOrCity(String id, String text) {
        List<Airport> list = inv.airportsFor(id);
        if (list.isEmpty()) {
            City c = firstCity(id, text);
            if (c != null) {
                list = new ArrayList<>(c.airports);
            }
        }
        return list;
    }

    private String newSearchId() {
        String id;
        do {
            id = "S" + Long.toHexString(Math.abs(random.nextLong()) % 0xFFFFFFFFFFL + 0x1000000000L);
        } while (searches.containsKey(id));
        return id;
    }

    Search search(String id) {
        Search s = searches.get(id);
        if (s == null) {
            throw fail(404, "SearchNotFound", "This search has expired. Please search again.");
        }
        return s;
    }

    Map<String, Object> searchJson(Search s) {
        List<Object> rooms = new ArrayList<>();
        for (SearchRoom r : s.rooms) {
            rooms.add(obj("roomNumber", r.number, "adults", r.adults, "children", r.children, "ages", r.ages));
        }
        List<Object> childAges = new ArrayList<>();
        for (int[] c : s.flightChildren) {
            childAges.add(obj("age", c[0], "lap", c[1]));
        }
        return obj("id", s.id, "type", "", "tripType", s.tripType, "packageType", s.packageType,
                "fromId", s.fromLocation, "toId", s.toLocation, "fromLocation", s.fromLocation, "toLocation", s.toLocation,
                "search", s.text, "fromDate", s.from.toString(), "toDate", s.to.toString(), "nights", s.nights,
                "adults", s.adults, "children", s.children, "rooms", rooms, "flightChildAges", childAges,
                "carFromTime", s.carFromTime, "carToTime", s.carToTime, "driverAge", s.driverAge,
                "currency", s.currency, "source", "");
    }

    // ------------------------------------------------------------------------------------------
    // flights
    // ------------------------------------------------------------------------------------------

    /** Every scheduled leg between the airports on a day, by departure time; positions are stable. */
    private List<Leg> legs(List<Airport> from, List<Airport> to, LocalDate date) {
        List<Leg> result = new ArrayList<>();
        for (Airport o : from) {
            for (Airport d : to) {
                if (o.cityRef == d.cityRef) {
                    continue;
                }
                for (Airline al : inv.airlines) {
                    Airport hub = al.hub.isEmpty() ? null : inv.airport(al.hub);
                    boolean direct = hub == null || hub == o || hub == d;
                    if (!direct && (hub.cityRef == o.cityRef || hub.cityRef == d.cityRef)) {
                        continue;
                    }
                    for (int k = 0; k < al.departures.size(); k++) {
                        LocalDateTime dep = date.atTime(LocalTime.parse(al.departures.get(k)));
                        int number = al.numberBase
                                + 2 * Math.floorMod(inv.airports.indexOf(o) * 37 + inv.airports.indexOf(d) * 11 + k * 5, 97);
                        Leg leg = new Leg();
                        leg.airline = al;
                        if (direct) {
                            leg.segments.add(segment(al, number, o, d, dep));
                        } else {
                            Segment first = segment(al, number, o, hub, dep);
                            LocalDateTime next = first.arrival.plusMinutes(60);
                            next = next.plusMinutes(Math.floorMod(-next.getMinute(), 5));
                            leg.segments.add(first);
                            leg.segments.add(segment(al, number + 1, hub, d, next));
                        }
                        StringBuilder id = new StringBuilder(al.code);
                        double miles = 0;
                        for (int i = 0; i < leg.segments.size(); i++) {
                            id.append(i == 0 ? "" : "-").append(leg.segments.get(i).number);
                            miles += leg.segments.get(i).miles;
                        }
                        id.append('-').append(date.toString().replace("-", "")).append('-').append(o.code).append(d.code);
                        leg.id = id.toString();
                        double fare = (49 + 0.11 * miles) * al.fareFactor * (leg.segments.size() > 1 ? 0.85 : 1.0);
                        int hour = dep.getHour();
                        if ((hour >= 6 && hour < 9) || (hour >= 16 && hour < 19)) {
                            fare *= 1.08;
                        }
                        leg.fare = round2(fare);
                        Segment last = leg.segments.get(leg.segments.size() - 1);
                        leg.overnight = !last.arrival.toLocalDate().equals(dep.toLocalDate());
                        result.add(leg);
                    }
                }
            }
        }
        result.sort(Comparator.comparing((Leg l) -> l.segments.get(0).departure).thenComparing(l -> l.id));
        return result;
    }

    private static Segment segment(Airline al, int number, Airport from, Airport to, LocalDateTime departure) {
        Segment s = new Segment();
        s.airline = al;
        s.number = number;
        s.from = from;
        s.to = to;
        s.departure = departure;
        s.miles = (int) Math.round(Inventory.miles(from, to));
        s.minutes = (int) (Math.round((40 + s.miles / 8.0) / 5.0) * 5);
        s.arrival = departure.minusHours(from.utcOffset).plusMinutes(s.minutes).plusHours(to.utcOffset);
        return s;
    }

    private int seatsFree(Leg leg) {
        return SEATS_PER_FLIGHT - seatsTaken.getOrDefault(leg.id, 0);
    }

    private boolean flightFree(Search s, int out, int ret) {
        return seatsFree(s.outbound.get(out)) >= s.seated() && seatsFree(s.inbound.get(ret)) >= s.seated();
    }

    /**
     * The cheapest round trip with seats that can be booked online (call-center fares are left
     * out), as {out, ret}; null when none.
     */
    private int[] cheapestFlight(Search s) {
        int[] best = null;
        double bestFare = Double.MAX_VALUE;
        for (int i = 0; i < s.outbound.size(); i++) {
            for (int j = 0; j < s.inbound.size(); j++) {
                double fare = s.outbound.get(i).fare + s.inbound.get(j).fare;
                boolean restricted = s.outbound.get(i).airline.restricted || s.inbound.get(j).airline.restricted;
                if (fare < bestFare && !restricted && flightFree(s, i, j)) {
                    bestFare = fare;
                    best = new int[]{i, j};
                }
            }
        }
        return best;
    }

    // ------------------------------------------------------------------------------------------
    // cars and rooms
    // ------------------------------------------------------------------------------------------

    private List<Car> carsAt(Airport airport) {
        List<Car> list = new ArrayList<>();
        for (Car c : inv.cars) {
            if (airport != null && c.airports.contains(airport.code)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingDouble(c -> c.daily));
        return list;
    }

    private int carDays(Search s) {
        LocalDateTime pick = s.from.atTime(LocalTime.parse(s.carFromTime.toUpperCase(Locale.US), CAR_TIME));
        LocalDateTime drop = s.to.atTime(LocalTime.parse(s.carToTime.toUpperCase(Locale.US), CAR_TIME));
        long minutes = Duration.between(pick, drop).toMinutes();
        return Math.max(1, (int) Math.ceil(minutes / 1440.0));
    }

    /** Rooms of a type still free on every night of the stay. */
    private int roomsFree(Hotel h, RoomType r, LocalDate from, LocalDate to) {
        int most = 0;
        for (LocalDate night = from; night.isBefore(to); night = night.plusDays(1)) {
            int taken = 0;
            for (Hold hold : holds) {
                if (hold.hotelId.equals(h.id) && hold.roomId.equals(r.id)
                        && !night.isBefore(hold.from) && night.isBefore(hold.to)) {
                    taken += hold.rooms;
                }
            }
            most = Math.max(most, taken);
        }
        return r.count - most;
    }

    private boolean roomFits(Search s, RoomType r) {
        for (SearchRoom sr : s.rooms) {
            if (sr.adults + sr.children > r.maxGuests) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // prices and offers
    // ------------------------------------------------------------------------------------------

    private Offer offer(Search s, Hotel h, RoomType r, int out, int ret, Car car) {
        Offer o = new Offer();
        o.hotel = h;
        o.room = r;
        o.out = out;
        o.ret = ret;
        o.car = car;
        Price p = new Price();
        if (h != null) {
            double perRoom = 0;
            for (LocalDate night = s.from; night.isBefore(s.to); night = night.plusDays(1)) {
                boolean weekend = night.getDayOfWeek() == DayOfWeek.FRIDAY || night.getDayOfWeek() == DayOfWeek.SATURDAY;
                perRoom += weekend && r.weekendPrice > 0 ? r.weekendPrice : r.price;
            }
            double off = r.promotion != null && s.nights >= r.promotion.minNights ? r.promotion.percentOff / 100 : 0;
            if (off > 0) {
                p.promoHeadline = r.promotion.headline;
                p.promoIncludes = r.promotion.includes;
            }
            p.hotelBase = round2(perRoom * s.rooms.size());
            p.hotelSub = round2(p.hotelBase * (1 - off));
            p.nightlyBase = round2(perRoom / s.nights);
            p.nightly = round2(perRoom * (1 - off) / s.nights);
            p.hotelTax = round2(p.hotelSub * h.cityRef.hotelTax);
        }
        if (out >= 0) {
            Leg a = s.outbound.get(out), b = s.inbound.get(ret);
            double adultFare = round2(a.fare + b.fare);
            int segments = a.segments.size() + b.segments.size();
            for (int i = 0; i < s.adults; i++) {
                p.fares.add(new double[]{adultFare, round2(adultFare * 0.075 + 5.60 * segments)});
            }
            for (int[] child : s.childList()) {
                if (child[1] == 1) {
                    p.fares.add(new double[]{round2(adultFare * 0.10), 0});
                } else {
                    double fare = round2(adultFare * 0.75);
                    p.fares.add(new double[]{fare, round2(fare * 0.075 + 5.60 * segments)});
                }
            }
            for (double[] fare : p.fares) {
                p.flightSub += fare[0];
                p.flightTax += fare[1];
            }
            p.flightSub = round2(p.flightSub);
            p.flightTax = round2(p.flightTax);
        }
        if (car != null) {
            p.carDays = carDays(s);
            p.carSub = round2(car.daily * p.carDays + (s.driverAge < 25 ? YOUNG_DRIVER_FEE * p.carDays : 0));
            p.carTax = round2(p.carSub * CAR_TAX);
        }
        if (h != null && (out >= 0 || car != null)) {
            p.bundleSaving = round2(p.hotelSub * BUNDLE_SAVING);
        }
        p.subtotal = round2(p.hotelSub - p.bundleSaving + p.flightSub + p.carSub);
        p.taxes = round2(p.hotelTax + p.flightTax + p.carTax);
        p.total = round2(p.subtotal + p.taxes);
        p.fullPrice = round2(p.hotelBase + p.flightSub + p.carSub + p.taxes);
        o.price = p;

        List<String> parts = new ArrayList<>();
        if (h != null) {
            parts.add("H" + h.id);
            parts.add("R" + r.id);
        }
        if (out >= 0) {
            parts.add("F" + out + "x" + ret);
        }
        if (car != null) {
            parts.add("C" + car.id);
        }
        o.id = String.join(".", parts);
        return o;
    }

    /** The price the result lists show and the filters use. */
    private static double listPrice(Search s, Offer o) {
        if (o.hotel == null) {
            return o.price.total;
        }
        if (s.tripType.equals("HOTEL")) {
            return o.price.nightly;
        }
        return round2(o.price.total / s.adults);
    }

    /** A result id back to its offer. With whole, the offer must hold every part of the trip. */
    private Offer decode(Search s, String resultId, boolean whole) {
        String hotelId = null, roomId = null, carId = null;
        int out = -1, ret = -1;
        try {
            for (String part : resultId.split("\\.")) {
                String v = part.substring(1);
                switch (part.charAt(0)) {
                    case 'H': hotelId = v; break;
                    case 'R': roomId = v; break;
                    case 'C': carId = v; break;
                    case 'F':
                        String[] ij = v.split("x");
                        out = Integer.parseInt(ij[0]);
                        ret = Integer.parseInt(ij[1]);
                        break;
                    default: throw new IllegalArgumentException(part);
                }
            }
        } catch (RuntimeException e) {
            throw fail(404, "BadResult", "The selected result is not part of this search.");
        }
        Hotel h = hotelId == null ? null : inv.hotel(hotelId);
        RoomType r = h == null || roomId == null ? null : h.room(roomId);
        Car car = carId == null ? null : inv.car(carId);
        boolean ok = (hotelId == null || (h != null && r != null && h.cityRef == s.city && s.hotel))
                && (out < 0 || (s.flight && out < s.outbound.size() && ret >= 0 && ret < s.inbound.size()))
                && (carId == null || (s.car && car != null && carsAt(s.carAirport).contains(car)))
                && (hotelId != null || out >= 0);
        if (ok && whole) {
            ok = (h != null) == s.hotel && (out >= 0) == s.flight && (car != null) == s.car;
        }
        if (!ok) {
            throw fail(404, "BadResult", "The selected result is not part of this search.");
        }
        return offer(s, h, r, out, ret, car);
    }

    /** Checks that rooms and seats of an offer are still free. */
    private void checkAvailable(Search s, Offer o) {
        if (o.hotel != null && roomsFree(o.hotel, o.room, s.from, s.to) < s.rooms.size()) {
            throw fail(409, "HotelNotAvailable", "The " + o.room.name + " is no longer available for these dates.");
        }
        if (o.out >= 0 && !flightFree(s, o.out, o.ret)) {
            throw fail(409, "FlightNotAvailable", "This flight no longer has enough seats. Please choose another flight.");
        }
    }

    /** The offers of a hotel for a search, cheapest first; packages take the cheapest flight and car. */
    private List<Offer> hotelOffers(Search s, Hotel h) {
        List<Offer> list = new ArrayList<>();
        if (!s.hotel || h.cityRef != s.city) {
            return list;
        }
        int[] flight = s.flight ? cheapestFlight(s) : null;
        List<Car> cars = s.car ? carsAt(s.carAirport) : new ArrayList<>();
        if ((s.flight && flight == null) || (s.car && cars.isEmpty())) {
            return list;
        }
        for (RoomType r : h.rooms) {
            if (roomFits(s, r) && roomsFree(h, r, s.from, s.to) >= s.rooms.size()) {
                list.add(offer(s, h, r, flight == null ? -1 : flight[0], flight == null ? -1 : flight[1],
                        s.car ? cars.get(0) : null));
            }
        }
        list.sort(Comparator.comparingDouble(o -> listPrice(s, o)));
        return list;
    }

    /** The hotels of a search that have rooms, in the order the list shows them. */
    private List<Hotel> searchHotels(Search s) {
        List<Hotel> list = new ArrayList<>();
        if (s.hotel) {
            for (Hotel h : inv.hotels) {
                if (h.cityRef == s.city && !hotelOffers(s, h).isEmpty()) {
                    list.add(h);
                }
            }
        }
        list.sort(Comparator.comparingDouble((Hotel h) -> -h.reviewRating())
                .thenComparingDouble(h -> -h.stars).thenComparing(h -> h.id));
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // results
    // ------------------------------------------------------------------------------------------

    /** The search's hotels with their connections. */
    Map<String, Object> hotelList(Search s) {
        List<Object> list = new ArrayList<>();
        for (Hotel h : searchHotels(s)) {
            list.add(obj("connection", h.connection, "hotel", h.id));
        }
        return obj("hotels", list);
    }

    /** Every result of the listed hotels (all hotels when no list is given). */
    Map<String, Object> hotelBatch(Search s, String hotelIds, String base) {
        List<Hotel> all = searchHotels(s);
        List<Offer> offers = new ArrayList<>();
        if (hotelIds == null) {
            for (Hotel h : all) {
                offers.addAll(hotelOffers(s, h));
            }
        } else {
            for (String id : new LinkedHashSet<>(Arrays.asList(hotelIds.split(",")))) {
                Hotel h = inv.hotel(id.trim());
                if (h != null && all.contains(h)) {
                    offers.addAll(hotelOffers(s, h));
                }
            }
            if (offers.isEmpty()) {
                throw fail(404, "HotelNotAvailable", "None of these hotels has rooms for this search.");
            }
        }
        return envelope(s, offers, 1, all.size(), base);
    }

    /** A page of hotels after the filters, all results of each. */
    Map<String, Object> hotelPage(Search s, Map<String, String> q, String base) {
        int limit = Math.min(200, Math.max(1, number(q, "hotelLimit", 50)));
        int page = Math.max(1, number(q, "page", 1));
        double minStars = decimal(q, "filter[starRating]");
        double minGuest = decimal(q, "filter[guestRating]");
        double low = Double.NEGATIVE_INFINITY, high = Double.POSITIVE_INFINITY;
        String price = text(q, "filter[price]");
        if (!price.isEmpty()) {
            String[] lh = price.split(",");
            try {
                if (!lh[0].trim().isEmpty()) {
                    low = Double.parseDouble(lh[0].replace("$", "").trim());
                }
                if (lh.length > 1 && !lh[1].trim().isEmpty()) {
                    high = Double.parseDouble(lh[1].replace("$", "").trim());
                }
            } catch (NumberFormatException e) {
                throw fail(400, "InvalidDataType", "filter[price] must be low,high in whole dollars.");
            }
        }
        Set<String> amenities = list(text(q, "filter[amenities]"));
        Set<String> areas = list(text(q, "filter[areas]"));

        List<Hotel> matching = new ArrayList<>();
        for (Hotel h : searchHotels(s)) {
            double p = listPrice(s, hotelOffers(s, h).get(0));
            if (h.stars >= minStars && h.reviewRating() >= minGuest
                    && Math.floor(p) >= Math.floor(low) && Math.floor(p) <= Math.ceil(high)
                    && h.amenities.containsAll(amenities) && (areas.isEmpty() || areas.contains(h.area))) {
                matching.add(h);
            }
        }
        List<Offer> offers = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(matching.size(), page * limit); i++) {
            offers.addAll(hotelOffers(s, matching.get(i)));
        }
        // the result screens take an empty page for HotelNotAvailable, as the batches answer
        if (offers.isEmpty()) {
            throw fail(404, "HotelNotAvailable", "No hotels match these filters.");
        }
        int pages = Math.max(1, (matching.size() + limit - 1) / limit);
        return envelope(s, offers, pages, matching.size(), base);
    }

    /** The amenities of the search's hotels. */
    List<Object> amenities(Search s) {
        Set<String> codes = new LinkedHashSet<>();
        for (Hotel h : searchHotels(s)) {
            codes.addAll(h.amenities);
        }
        List<Object> list = new ArrayList<>();
        for (Inventory.Amenity a : inv.amenities) {
            if (codes.contains(a.code)) {
                list.add(obj("code", a.code, "name", a.name));
            }
        }
        list.sort(Comparator.comparing(o -> (String) ((Map<?, ?>) o).get("name")));
        return list;
    }

    /** The areas of the search's city, keyed by id. */
    Map<String, Object> areas(Search s) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (s.city != null) {
            for (Inventory.Area a : s.city.areas) {
                map.put(a.id, obj("id", a.id, "name", a.name));
            }
        }
        return map;
    }

    /** Every round trip of the search, as flight results. */
    Map<String, Object> flights(Search s, String base) {
        if (!s.flight) {
            throw fail(400, "FlightNotSet", "This search has no flight.");
        }
        return flightOffers(s, null, null, null, base);
    }

    /** The result with each other round trip. */
    Map<String, Object> flightAlternatives(Search s, String resultId, String base) {
        Offer current = decode(s, resultId, false);
        if (!s.flight) {
            throw fail(400, "FlightNotSet", "This trip has no flight to change.");
        }
        return flightOffers(s, current.hotel, current.room, current.car, base);
    }

    private Map<String, Object> flightOffers(Search s, Hotel h, RoomType r, Car car, String base) {
        List<Offer> offers = new ArrayList<>();
        for (int i = 0; i < s.outbound.size(); i++) {
            for (int j = 0; j < s.inbound.size(); j++) {
                if (flightFree(s, i, j)) {
                    offers.add(offer(s, h, r, i, j, car));
                }
            }
        }
        offers.sort(Comparator.comparingDouble(o -> o.price.total));
        return envelope(s, offers, 1, offers.size(), base);
    }

    /** The result with each car at the pick-up airport. */
    Map<String, Object> carAlternatives(Search s, String resultId, String base) {
        Offer current = decode(s, resultId, false);
        if (!s.car) {
            throw fail(400, "CarNotSet", "This trip has no car to change.");
        }
        List<Offer> offers = new ArrayList<>();
        for (Car c : carsAt(s.carAirport)) {
            offers.add(offer(s, current.hotel, current.room, current.out, current.ret, c));
        }
        return envelope(s, offers, 1, offers.size(), base);
    }

    private Map<String, Object> envelope(Search s, List<Offer> offers, int pages, int potential, String base) {
        // the filter slider's range: the hotel list prices of the whole search, else these results' prices
        List<Double> prices = new ArrayList<>();
        if (s.hotel) {
            for (Hotel h : searchHotels(s)) {
                prices.add(listPrice(s, hotelOffers(s, h).get(0)));
            }
        } else {
            for (Offer o : offers) {
                prices.add(listPrice(s, o));
            }
        }
        int restricted = 0, flights = 0;
        List<Object> results = new ArrayList<>();
        for (Offer o : offers) {
            if (o.out >= 0) {
                flights++;
                restricted += isRestricted(s, o) ? 1 : 0;
            }
            results.add(resultJson(s, o, base));
        }
        String restrictedFlights = restricted == 0 ? "NONE" : restricted == flights ? "ALL" : "MIXED";
        return obj("search", searchJson(s),
                "pagination", obj("pages", pages, "potentialResults", potential),
                "searchMetrics", obj("restrictedFlights", restrictedFlights,
                        "minPrice", obj("USD", prices.isEmpty() ? 0.0 : prices.stream().min(Double::compare).get()),
                        "maxPrice", obj("USD", prices.isEmpty() ? 0.0 : prices.stream().max(Double::compare).get())),
                "results", results);
    }

    private static boolean isRestricted(Search s, Offer o) {
        return s.outbound.get(o.out).airline.restricted || s.inbound.get(o.ret).airline.restricted;
    }

    private Map<String, Object> resultJson(Search s, Offer o, String base) {
        List<Object> items = new ArrayList<>();
        if (o.hotel != null) {
            List<Object> rooms = new ArrayList<>();
            rooms.add(roomJson(s, o.hotel, o.room, base));
            items.add(hotelJson(o.hotel, false, false, rooms, base));
        }
        if (o.out >= 0) {
            items.add(flightJson(s, o, base));
        }
        if (o.car != null) {
            items.add(carJson(o, base));
        }
        return obj("id", o.id, "items", items, "rate", rateJson(s, o));
    }

    private Map<String, Object> rateJson(Search s, Offer o) {
        Price p = o.price;
        String type = o.hotel == null ? "Flight" : "Rate";
        double base = o.hotel == null ? p.flightSub : s.tripType.equals("HOTEL") ? p.nightlyBase : p.fullPrice;
        String totalType = o.hotel == null ? "total" : s.tripType.equals("HOTEL") ? "avg/night" : "per person";
        return obj("type", type, "currency", "USD", "base", money(base), "total", money(p.total),
                "taxes", money(p.taxes), "fees", money(0), "subTotal", money(p.subtotal),
                "resultsTotal", money(listPrice(s, o)), "resultsTotalType", totalType, "rateType", "Public",
                "promotion", obj("headline", p.promoHeadline, "includes", p.promoIncludes),
                "coupon", obj("headline", "", "discount", money(0)));
    }

    private static Map<String, Object> money(double usd) {
        return obj("USD", usd);
    }

    // ------------------------------------------------------------------------------------------
    // item JSON
    // ------------------------------------------------------------------------------------------

    /** A hotel: with full, its description and every picture; reveal shows a mystery hotel's name. */
    Map<String, Object> hotelJson(Hotel h, boolean full, boolean reveal, List<Object> rooms, String base) {
        boolean hidden = h.mystery && !reveal;
        List<Object> images = new ArrayList<>();
        for (int i = 0; i < (full ? h.images.size() : 1); i++) {
            images.add(obj("url", BookItServer.imageUrl(base, Inventory.hotelImageId(h, i)), "caption", h.images.get(i).caption));
        }
        Inventory.Area area = h.areaRef();
        int bookingCount = 0;
        for (Booking b : bookings.values()) {
            Map<?, ?> hotel = (Map<?, ?>) b.voucher.get("hotel");
            Map<?, ?> details = (Map<?, ?>) hotel.get("details");
            bookingCount += h.id.equals(details.get("id")) ? 1 : 0;
        }
        return obj("type", "hotel", "id", h.id, "name", hidden ? h.mysteryName : h.name,
                "code", h.cityRef.code + h.id, "vendor", h.connection, "brand", "", "chain", "",
                "market", h.cityRef.market, "checkIn", h.checkIn, "checkOut", h.checkOut, "inclusiveDetails", "",
                "snipe", h.snipe, "description", full ? h.description : "", "url", "",
                "rating", h.stars, "reviewAmount", h.reviews.size(), "reviewRating", h.reviewRating(),
                "mystery", hidden, "bookings", bookingCount,
                "city", h.cityRef.name, "state", h.cityRef.state, "address1", hidden ? "" : h.address1,
                "marketName", h.cityRef.name, "areaName", area == null ? "" : area.name, "address2", "",
                "postalCode", h.postalCode, "country", h.cityRef.country, "airport", h.airport,
                "latitude", h.lat, "longitude", h.lon, "rooms", rooms, "images", images);
    }

    private Map<String, Object> roomJson(Search s, Hotel h, RoomType r, String base) {
        int free = roomsFree(h, r, s.from, s.to);
        int paying = 0;
        for (SearchRoom sr : s.rooms) {
            paying = Math.max(paying, sr.adults);
        }
        List<Object> images = new ArrayList<>();
        images.add(obj("url", BookItServer.imageUrl(base, Inventory.roomImageId(h, r)), "caption", r.name));
        return obj("id", r.id, "code", r.code, "name", r.name, "description", r.description,
                "payingGuests", paying, "onRequest", false, "images", images,
                "roomQuantityMessaging", free <= 3 ? "Only " + free + (free == 1 ? " room" : " rooms") + " left!" : "",
                "timeSensitiveMessaging", "");
    }

    private Map<String, Object> flightJson(Search s, Offer o, String base) {
        Leg out = s.outbound.get(o.out), ret = s.inbound.get(o.ret);
        Price p = o.price;
        Set<Airline> airlines = new LinkedHashSet<>(Arrays.asList(out.airline, ret.airline));
        // the id names the round trip alone: the app keys its flights by id, so results sharing a trip share it
        return obj("type", "flight", "id", "FLF" + o.out + "x" + o.ret, "class", "Economy", "carrier", out.airline.code,
                "lcc", out.airline.lcc || ret.airline.lcc, "seats", Math.min(seatsFree(out), seatsFree(ret)),
                "priceOffset", 0, "overnight", out.overnight || ret.overnight, "restricted", isRestricted(s, o),
                "rate", obj("base", p.flightSub, "taxes", p.flightTax, "fees", 0, "total", round2(p.flightSub + p.flightTax)),
                "legs", Arrays.asList(legJson(out, base), legJson(ret, base)),
                "baggageFees", baggageJson(airlines));
    }

    private Map<String, Object> legJson(Leg leg, String base) {
        List<Object> segments = new ArrayList<>();
        for (Segment seg : leg.segments) {
            segments.add(segmentJson(seg, base));
        }
        return obj("id", leg.id, "stops", leg.segments.size() - 1, "throughStops", 0, "segments", segments);
    }

    private Map<String, Object> segmentJson(Segment seg, String base) {
        return obj("airline", seg.airline.code, "airlineName", seg.airline.name, "operatorName", seg.airline.name,
                "airlineLogo", BookItServer.imageUrl(base, Inventory.airlineLogoId(seg.airline)), "number", seg.number,
                "departure", obj("airport", seg.from.code, "city", seg.from.cityRef.name, "time", seg.departure.format(DATE_TIME), "terminal", ""),
                "arrival", obj("airport", seg.to.code, "city", seg.to.cityRef.name, "time", seg.arrival.format(DATE_TIME), "terminal", ""),
                "time", seg.minutes, "miles", seg.miles, "equipment", "", "thruStopInfo", "");
    }

    private static List<Object> baggageJson(Set<Airline> airlines) {
        List<Object> list = new ArrayList<>();
        for (Airline a : airlines) {
            list.add(obj("airline", a.code, "firstBag", a.baggage.firstBag, "secondBag", a.baggage.secondBag,
                    "carryOn", a.baggage.carryOn));
        }
        return list;
    }

    private Map<String, Object> carJson(Offer o, String base) {
        Car c = o.car;
        // the id names the car alone, as a flight's names its round trip
        return obj("type", "car", "id", "CRC" + c.id, "class", c.carClass, "make", c.make, "passengers", c.passengers,
                "vendor", c.vendor, "vendorLogo", BookItServer.imageUrl(base, Inventory.vendorLogoId(inv.vendor(c.vendor))),
                "promotion", c.promotion);
    }

    // ------------------------------------------------------------------------------------------
    // hotels
    // ------------------------------------------------------------------------------------------

    private Hotel hotel(String id) {
        Hotel h = inv.hotel(id);
        if (h == null) {
            throw fail(404, "HotelNotFound", "No hotel has the id " + id + ".");
        }
        return h;
    }

    Map<String, Object> hotelLookup(String id, String base) {
        return hotelJson(hotel(id), true, false, new ArrayList<>(), base);
    }

    List<Object> reviews(String id) {
        List<Inventory.Review> sorted = new ArrayList<>(hotel(id).reviews);
        sorted.sort(Comparator.comparing((Inventory.Review r) -> r.created).reversed());
        List<Object> list = new ArrayList<>();
        for (Inventory.Review r : sorted) {
            list.add(obj("name", r.name, "created", r.created, "city", r.city, "state", r.state,
                    "description", r.description, "objectType", "hotel", "gradeOverall", r.overall,
                    "gradeQualityProduct", r.quality, "gradeMoneySpent", r.value, "gradeCleanliness", r.cleanliness,
                    "gradeStaffEfficiency", r.efficiency, "gradeStaffFriendliness", r.friendliness,
                    "gradewillreturn", r.willReturn ? "Y" : "N"));
        }
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // itineraries
    // ------------------------------------------------------------------------------------------

    Map<String, Object> createItinerary(Member member, String base) {
        Itinerary it = new Itinerary();
        it.id = String.valueOf(nextItinerary++);
        it.memberId = member == null ? null : member.memberId;
        itineraries.put(it.id, it);
        return itineraryJson(it, base);
    }

    private Itinerary itinerary(String id) {
        Itinerary it = itineraries.get(id);
        if (it == null) {
            throw fail(404, "ItineraryNotFound", "The itinerary " + id + " was not found.");
        }
        return it;
    }

    Map<String, Object> addResult(String id, Map<String, String> form, String base) {
        Itinerary it = itinerary(id);
        if (it.bookingId != null) {
            throw fail(409, "DuplicateReservation", "This itinerary has already been booked.");
        }
        if (text(form, "search").isEmpty() || text(form, "resultId").isEmpty()) {
            throw fail(400, "ParameterMissing", "Both search and resultId are required.");
        }
        Search s = search(text(form, "search"));
        Offer o = decode(s, text(form, "resultId"), true);
        checkAvailable(s, o);
        it.searchId = s.id;
        it.resultId = o.id;
        return itineraryJson(it, base);
    }

    Map<String, Object> applyCoupon(String id, Map<String, String> form, String base) {
        Itinerary it = itinerary(id);
        if (it.resultId == null) {
            throw fail(400, "InvalidItinerary", "Choose a trip before adding a promo code.");
        }
        String code = text(form, "couponCode");
        Inventory.Coupon coupon = coupon(code);
        if (coupon == null) {
            throw fail(400, "InvalidCoupon", code.isEmpty() ? "Please enter a promo code." : "The promo code " + code + " is not valid.");
        }
        Search s = search(it.searchId);
        Offer o = decode(s, it.resultId, true);
        if (o.price.subtotal < coupon.minSubtotal) {
            throw fail(400, "InvalidCoupon", "The promo code " + coupon.code + " applies to trips over $" + (int) coupon.minSubtotal + ".");
        }
        it.coupon = coupon.code;
        return itineraryJson(it, base);
    }

    private Inventory.Coupon coupon(String code) {
        for (Inventory.Coupon c : inv.coupons) {
            if (c.code.equalsIgnoreCase(code.trim())) {
                return c;
            }
        }
        return null;
    }

    private double discount(Itinerary it, Price p) {
        Inventory.Coupon c = it.coupon == null ? null : coupon(it.coupon);
        if (c == null) {
            return 0;
        }
        return c.percentOff > 0 ? round2(p.subtotal * c.percentOff / 100) : Math.min(c.amountOff, p.subtotal);
    }

    private Map<String, Object> itineraryJson(Itinerary it, String base) {
        if (it.resultId == null) {
            return obj("id", it.id, "resultId", "",
                    "rates", obj("currencyCode", "USD", "subTotal", money(0), "total", money(0), "coupons", new ArrayList<>()),
                    "terms", new LinkedHashMap<>());
        }
        Search s = search(it.searchId);
        Offer o = decode(s, it.resultId, true);
        double off = discount(it, o.price);
        List<Object> coupons = new ArrayList<>();
        if (off > 0) {
            coupons.add(obj("headline", coupon(it.coupon).headline, "discount", money(-off)));
        }
        double subTotal = round2(o.price.subtotal - off);
        return obj("id", it.id, "resultId", it.resultId, "search", searchJson(s),
                "rates", obj("currencyCode", "USD", "subTotal", money(subTotal),
                        "total", money(round2(subTotal + o.price.taxes)), "coupons", coupons),
                "terms", terms(s, o, it),
                "breakdown", breakdown(s, o, off));
    }

    private Map<String, Object> breakdown(Search s, Offer o, double off) {
        Price p = o.price;
        Map<String, Object> b = obj("taxesAndFees", p.taxes);
        if (o.hotel != null) {
            double hotelPart = p.hotelSub - p.bundleSaving - (o.out < 0 && o.car == null ? off : 0);
            Map<String, Object> rooms = new LinkedHashMap<>();
            double[] shares = split(hotelPart, s.rooms.size());
            for (int i = 0; i < shares.length; i++) {
                rooms.put("room" + (i + 1), obj("total", shares[i]));
            }
            b.put("hotelBreakdown", rooms);
        }
        String kind = o.hotel != null && o.out >= 0 && o.car != null ? "Hotel, Flight & Car"
                : o.hotel != null && o.out >= 0 ? "Hotel & Flight"
                : o.hotel != null && o.car != null ? "Hotel & Car"
                : o.hotel != null ? "Hotel" : "Flight";
        double[] adultShares = split(p.hotelSub - p.bundleSaving + p.carSub - off, s.adults);
        int n = 0;
        for (int i = 0; i < s.adults; i++) {
            double charge = adultShares[i] + (o.out >= 0 ? p.fares.get(i)[0] : 0);
            b.put("guest" + (++n), obj("description", "Adult " + kind, "charge", round2(charge)));
        }
        List<int[]> children = s.childList();
        for (int i = 0; i < children.size(); i++) {
            Map<String, Object> g = obj("description", "Child " + kind,
                    "charge", o.out >= 0 ? p.fares.get(s.adults + i)[0] : 0.0);
            if (o.out >= 0) {
                g.put("lapChild", children.get(i)[1] == 1);
            }
            b.put("guest" + (++n), g);
        }
        return b;
    }

    /** An amount split in cents over n parts; the first part takes the remainder. */
    private static double[] split(double amount, int n) {
        long cents = Math.round(amount * 100);
        double[] parts = new double[Math.max(n, 1)];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = (cents / parts.length) / 100.0;
        }
        parts[0] = round2(parts[0] + (cents % parts.length) / 100.0);
        return parts;
    }

    private Map<String, Object> terms(Search s, Offer o, Itinerary it) {
        Map<String, String> t = inv.terms;
        Map<String, Object> map = new LinkedHashMap<>();
        if (o.hotel != null) {
            map.put("hotelCheckIn", o.hotel.checkIn);
            map.put("hotelCheckOut", o.hotel.checkOut);
            map.put("hotelPolicy", "Check-in from " + o.hotel.checkIn + ", check-out by " + o.hotel.checkOut
                    + ". The guest checking in must be 21 or older.");
            map.put("hotelTerms", t.getOrDefault("hotelTerms", ""));
            map.put("rateCodePolicy", t.getOrDefault("rateCodePolicy", ""));
            map.put("roomCancelPolicy", String.format(t.getOrDefault("roomCancelPolicy", "%s"), cancelBy(s)));
            if (!o.price.promoHeadline.isEmpty()) {
                map.put("customCancelPolicy", o.price.promoHeadline + ": the promotional rate is non-refundable after booking.");
            }
            if (o.hotel.mystery) {
                map.put("additionalTerms", "The hotel name and address are revealed after booking.");
            }
        }
        if (o.out >= 0) {
            map.put("flightRules", t.getOrDefault("flightRules", ""));
            map.put("flightTerms", t.getOrDefault("flightTerms", ""));
            List<Object> bags = new ArrayList<>();
            for (Airline a : new LinkedHashSet<>(Arrays.asList(s.outbound.get(o.out).airline, s.inbound.get(o.ret).airline))) {
                bags.add(a.name + ": first bag $" + a.baggage.firstBag + ", second bag $" + a.baggage.secondBag
                        + ", carry-on " + ("0".equals(a.baggage.carryOn) ? "free" : "$" + a.baggage.carryOn));
            }
            map.put("baggageFees", bags);
            map.put("flightInfo", t.getOrDefault("flightInfo", ""));
            map.put("airlineCancellation", t.getOrDefault("airlineCancellation", ""));
        }
        if (o.car != null) {
            map.put("carTerms", t.getOrDefault("carTerms", ""));
            map.put("carConditions", t.getOrDefault("carConditions", ""));
        }
        map.put("bookitTerms", t.getOrDefault("bookitTerms", ""));
        if (it.coupon != null) {
            map.put("couponTerms", t.getOrDefault("couponTerms", ""));
        }
        if (o.hotel != null && (o.out >= 0 || o.car != null)) {
            map.put("cancellationPenalties", t.getOrDefault("cancellationPenalties", ""));
        }
        return map;
    }

    private static String cancelBy(Search s) {
        return s.from.minusDays(3).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
    }

    /** The itinerary's payment options. */
    List<Object> paymentOptions(String id) {
        itinerary(id);
        Map<String, Object> minimum = new LinkedHashMap<>();
        for (String issuer : inv.paymentIssuers) {
            minimum.put(issuer, "0");
        }
        return new ArrayList<>(Arrays.asList(obj("type", "FULL", "data", obj("issuers", inv.paymentIssuers,
                "multiCardData", obj("maxNumCards", 1, "minPayment", minimum)))));
    }

    // ------------------------------------------------------------------------------------------
    // booking
    // ------------------------------------------------------------------------------------------

    private static final class Guest {
        String first, middle, last, gender, email, phone, address1, address2, city, state, postal, country, lead;
        int dobYear, dobMonth, dobDay, lap;
        boolean child, billing;

        String dob() {
            return dobYear > 0 ? String.format("%04d-%02d-%02d", dobYear, dobMonth, dobDay) : "";
        }
    }

    /** Checks the guests and the card, then books the itinerary for the signed-in member. */
    Map<String, Object> book(Map<String, String> form, Member sessionMember, String base) {
        String id = text(form, "itinerary");
        if (id.isEmpty()) {
            throw fail(400, "ParameterMissing", "The itinerary is required.");
        }
        Itinerary it = itinerary(id);
        if (it.bookingId != null) {
            throw fail(409, "DuplicateReservation", "This itinerary has already been booked as reservation " + it.bookingId + ".");
        }
        if (it.resultId == null) {
            throw fail(400, "InvalidItinerary", "This itinerary holds no trip yet.");
        }
        if (!"FULL".equals(text(form, "paymentType"))) {
            throw fail(400, "InvalidPayment", "Only payment in full is accepted.");
        }
        Search s = search(it.searchId);
        Offer o = decode(s, it.resultId, true);

        List<Guest> guests = new ArrayList<>();
        for (int i = 0; hasGuest(form, i); i++) {
            guests.add(guest(form, i));
        }
        List<Guest> travellers = new ArrayList<>();
        Guest lead = null, billing = null;
        for (Guest g : guests) {
            if (g.billing) {
                billing = g;
            } else {
                travellers.add(g);
                if (lead == null && "isLead".equals(g.lead)) {
                    lead = g;
                }
            }
        }
        long childCount = travellers.stream().filter(g -> g.child).count();
        if (travellers.size() != s.adults + s.children || childCount != s.children) {
            throw fail(400, "InvalidGuestCount", "This trip is for " + s.adults + " adult(s) and " + s.children
                    + " child(ren); " + travellers.size() + " guest(s) were given.");
        }

        List<String> errors = new ArrayList<>();
        if (lead == null) {
            errors.add("Please mark one guest as the lead guest.");
        }
        for (int i = 0; i < travellers.size(); i++) {
            checkGuest(s, travellers.get(i), "Guest " + (i + 1), errors);
        }
        if (lead != null) {
            checkAddress(lead, "Lead guest", errors);
            if (!Members.EMAIL.matcher(lead.email).matches()) {
                errors.add("Lead guest: please enter a valid email address.");
            }
            if (s.car) {
                int age = age(lead, s.from);
                if (age < 0) {
                    errors.add("Lead guest: the driver's birthdate is required.");
                } else if (age < 21) {
                    errors.add("Lead guest: the driver must be 21 or older.");
                }
            }
        }
        if (billing != null) {
            checkAddress(billing, "Billing address", errors);
        }
        String cardType = text(form, "creditCards[0][type]");
        String number = text(form, "creditCards[0][number]").replace(" ", "");
        checkCard(cardType, number, text(form, "creditCards[0][expirationMonth]"),
                text(form, "creditCards[0][expirationYear]"), text(form, "creditCards[0][csc]"), errors);
        if (!errors.isEmpty()) {
            throw fail(400, "FormValidationError", String.join("\n", errors));
        }

        double off = discount(it, o.price);
        double total = round2(o.price.subtotal - off + o.price.taxes);
        double paid;
        try {
            paid = Double.parseDouble(text(form, "payments[0]"));
        } catch (NumberFormatException e) {
            throw fail(400, "InvalidPayment", "The payment amount is missing.");
        }
        if (Math.abs(paid - total) > 0.01) {
            throw fail(400, "InvalidPayment", String.format(Locale.US,
                    "The payment of $%.2f does not match the trip total of $%.2f.", paid, total));
        }
        checkAvailable(s, o);
        if (o.out >= 0 && isRestricted(s, o)) {
            throw fail(409, "FlightNotAvailable", "This fare can only be booked through our call center. Please choose another flight.");
        }

        Member member = sessionMember;
        if (member == null && it.memberId != null) {
            member = members.byId(it.memberId);
        }
        if (member == null && lead != null) {
            member = members.byEmail(lead.email);
        }
        String cardName = Map.of("VI", "Visa", "CA", "MasterCard", "AX", "American Express", "DS", "Discover")
                .getOrDefault(cardType, cardType) + " ending " + number.substring(number.length() - 4);
        return confirm(it, s, o, guests, member, cardName, base);
    }

    private static boolean hasGuest(Map<String, String> form, int i) {
        String prefix = "guests[" + i + "][";
        for (String key : form.keySet()) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static Guest guest(Map<String, String> f, int i) {
        String p = "guests[" + i + "][";
        Guest g = new Guest();
        g.first = text(f, p + "firstname]");
        g.middle = text(f, p + "middlename]");
        g.last = text(f, p + "lastname]");
        g.gender = text(f, p + "gender]");
        g.email = text(f, p + "email]");
        g.phone = text(f, p + "phone]");
        g.address1 = text(f, p + "address1]");
        g.address2 = text(f, p + "address2]");
        g.city = text(f, p + "city]");
        g.state = text(f, p + "state]");
        g.postal = text(f, p + "postal]");
        g.country = text(f, p + "country]").toUpperCase(Locale.US);
        g.lead = text(f, p + "lead]");
        g.child = "1".equals(text(f, p + "isChild]"));
        g.lap = "1".equals(text(f, p + "lap]")) ? 1 : 0;
        g.billing = "true".equalsIgnoreCase(text(f, p + "billingOnly]"));
        g.dobYear = number(f, p + "dobYear]", 0);
        g.dobMonth = number(f, p + "dobMonth]", 0);
        g.dobDay = number(f, p + "dobDay]", 0);
        return g;
    }

    /** Age on a day, or -1 when the birthdate is missing or not a date. */
    private static int age(Guest g, LocalDate on) {
        try {
            LocalDate dob = LocalDate.of(g.dobYear, g.dobMonth, g.dobDay);
            return dob.isAfter(on) ? -1 : (int) java.time.temporal.ChronoUnit.YEARS.between(dob, on);
        } catch (java.time.DateTimeException e) {
            return -1;
        }
    }

    private static void checkGuest(Search s, Guest g, String who, List<String> errors) {
        if (g.first.isEmpty()) {
            errors.add(who + ": please enter a first name.");
        }
        if (g.last.isEmpty()) {
            errors.add(who + ": please enter a last name.");
        }
        if (s.flight) {
            if (!g.gender.equalsIgnoreCase("Male") && !g.gender.equalsIgnoreCase("Female")) {
                errors.add(who + ": please select a gender.");
            }
            int age = age(g, s.from);
            if (age < 0) {
                errors.add(who + ": please enter a valid birthdate.");
            } else if (g.child && age >= 18) {
                errors.add(who + ": a child must be under 18 on the day of travel.");
            } else if (g.lap == 1 && age >= 2) {
                errors.add(who + ": a lap child must be under 2 on the day of travel.");
            }
        }
    }

    private static void checkAddress(Guest g, String who, List<String> errors) {
        if (g.phone.replaceAll("\\D", "").length() < 7) {
            errors.add(who + ": please enter a phone number.");
        }
        if (g.address1.isEmpty()) {
            errors.add(who + ": please enter a street address.");
        }
        if (g.city.isEmpty()) {
            errors.add(who + ": please enter a city.");
        }
        if (!g.country.matches("[A-Z]{2}")) {
            errors.add(who + ": please choose a country.");
        } else if (g.country.equals("US")) {
            if (g.state.isEmpty()) {
                errors.add(who + ": please enter a state.");
            }
            if (!g.postal.matches("\\d{5}(\\d{4})?")) {
                errors.add(who + ": a US ZIP code has 5 or 9 digits.");
            }
        } else if (!g.postal.matches("[A-Za-z0-9 ]+")) {
            errors.add(who + ": please enter a postal code.");
        }
    }

    private void checkCard(String type, String number, String month, String year, String csc, List<String> errors) {
        if (!inv.paymentIssuers.contains(type)) {
            errors.add("Please choose an accepted card type.");
        }
        if (!number.matches("\\d{13,19}") || !luhn(number)) {
            errors.add("Invalid credit card number.");
        } else if (inv.paymentIssuers.contains(type) && !type.equals(issuerOf(number))) {
            errors.add("The card number does not match the card type.");
        }
        try {
            YearMonth expiry = YearMonth.of(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()));
            if (expiry.isBefore(YearMonth.now())) {
                errors.add("The card has expired.");
            }
        } catch (RuntimeException e) {
            errors.add("Please enter the card's expiration month and year.");
        }
        if (!csc.matches(type.equals("AX") ? "\\d{4}" : "\\d{3}")) {
            errors.add("Invalid security code.");
        }
    }

    private static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static String issuerOf(String number) {
        if (number.startsWith("4")) {
            return "VI";
        }
        if (number.matches("3[47].*")) {
            return "AX";
        }
        if (number.matches("(6011|65|64[4-9]).*")) {
            return "DS";
        }
        if (number.matches("(5[1-5]|2[2-7]).*")) {
            return "CA";
        }
        return "UN";
    }

    /** Takes the rooms and seats, files the booking under the member and returns its voucher. */
    private Map<String, Object> confirm(Itinerary it, Search s, Offer o, List<Guest> guests, Member member,
                                        String cardName, String base) {
        Booking b = new Booking();
        b.id = nextBooking++;
        b.memberId = member == null ? null : member.memberId;
        b.fromDate = s.from.toString();
        it.bookingId = b.id;
        if (o.hotel != null) {
            Hold hold = new Hold();
            hold.hotelId = o.hotel.id;
            hold.roomId = o.room.id;
            hold.from = s.from;
            hold.to = s.to;
            hold.rooms = s.rooms.size();
            holds.add(hold);
        }
        Leg out = o.out >= 0 ? s.outbound.get(o.out) : null;
        Leg ret = o.out >= 0 ? s.inbound.get(o.ret) : null;
        if (out != null) {
            seatsTaken.merge(out.id, s.seated(), Integer::sum);
            seatsTaken.merge(ret.id, s.seated(), Integer::sum);
        }

        Price p = o.price;
        double off = discount(it, p);
        double total = round2(p.subtotal - off + p.taxes);
        List<Object> guestList = new ArrayList<>();
        for (Guest g : guests) {
            guestList.add(obj("first", g.first, "middle", g.middle, "last", g.last, "email", g.email, "phone", g.phone,
                    "address", g.address1, "address2", g.address2, "city", g.city, "state", g.state,
                    "country", g.country, "postal", g.postal, "dob", g.dob(), "billingOnly", g.billing));
        }
        Map<String, Object> hotel = obj("arrival", "", "departure", "", "image", "", "canceled", false, "cancelDate", "",
                "details", new LinkedHashMap<>());
        if (o.hotel != null) {
            List<Object> rooms = new ArrayList<>();
            rooms.add(roomJson(s, o.hotel, o.room, base));
            hotel = obj("arrival", s.from + " " + LocalTime.parse(o.hotel.checkIn, CAR_TIME) + ":00",
                    "departure", s.to + " " + LocalTime.parse(o.hotel.checkOut, CAR_TIME) + ":00",
                    "image", BookItServer.imageUrl(base, Inventory.hotelImageId(o.hotel, 0)),
                    "canceled", false, "cancelDate", "", "details", hotelJson(o.hotel, true, true, rooms, base));
        }
        Map<String, Object> flight = obj("pnr", "", "confirmation", "", "seats", 0, "canceled", false, "cancelDate", "",
                "segments", new ArrayList<>(), "baggageFees", new ArrayList<>());
        if (out != null) {
            List<Object> segments = new ArrayList<>();
            for (Leg leg : Arrays.asList(out, ret)) {
                for (Segment seg : leg.segments) {
                    segments.add(segmentJson(seg, base));
                }
            }
            String pnr = code(6);
            flight = obj("pnr", pnr, "confirmation", out.airline.code + pnr, "seats", s.seated(), "canceled", false,
                    "cancelDate", "", "segments", segments,
                    "baggageFees", baggageJson(new LinkedHashSet<>(Arrays.asList(out.airline, ret.airline))));
        }
        Map<String, Object> car = obj("class", "", "confirmed", false, "confirmationNumber", "", "canceled", false,
                "cancelDate", "", "pickup", obj("time", "", "city", "", "state", ""),
                "dropoff", obj("time", "", "city", "", "state", ""), "vendor", obj("name", "", "logo", "", "email", ""));
        if (o.car != null) {
            City where = s.carAirport.cityRef;
            Inventory.CarVendor v = inv.vendor(o.car.vendor);
            car = obj("class", o.car.carClass, "confirmed", true, "confirmationNumber", code(8), "canceled", false,
                    "cancelDate", "",
                    "pickup", obj("time", s.from + " " + LocalTime.parse(s.carFromTime.toUpperCase(Locale.US), CAR_TIME) + ":00",
                            "city", where.name, "state", where.state),
                    "dropoff", obj("time", s.to + " " + LocalTime.parse(s.carToTime.toUpperCase(Locale.US), CAR_TIME) + ":00",
                            "city", where.name, "state", where.state),
                    "vendor", obj("name", v.name, "logo", BookItServer.imageUrl(base, Inventory.vendorLogoId(v)), "email", v.email));
        }
        Map<String, String> t = inv.terms;
        Map<String, Object> terms = obj(
                "hotel", obj("cancel", o.hotel == null ? "" : String.format(t.getOrDefault("roomCancelPolicy", "%s"), cancelBy(s)),
                        "policy", o.hotel == null ? "" : t.getOrDefault("hotelTerms", ""), "minAge", o.hotel == null ? 0 : 21,
                        "additionalFees", ""),
                "flight", obj("primary", out == null ? "" : t.getOrDefault("flightRules", ""),
                        "secondary", out == null ? "" : t.getOrDefault("flightTerms", ""),
                        "flightOnly", out != null && o.hotel == null ? t.getOrDefault("airlineCancellation", "") : ""),
                "car", o.car == null ? "" : t.getOrDefault("carTerms", "") + " " + t.getOrDefault("carConditions", ""),
                "site", t.getOrDefault("bookitTerms", ""));
        b.voucher = obj("bookingId", b.id, "tripType", s.tripType, "adults", s.adults, "children", s.children,
                "rooms", o.hotel == null ? 0 : s.rooms.size(), "nights", s.nights,
                "payment", obj("subtotal", round2(p.subtotal - off), "tax", p.taxes, "coupon", off, "total", total,
                        "charges", new ArrayList<>(Arrays.asList(obj("name", cardName, "amount", total,
                                "date", LocalDate.now().toString(), "paid", true)))),
                "guests", guestList, "hotel", hotel, "flight", flight, "car", car, "terms", terms);

        Map<String, Object> status = new LinkedHashMap<>();
        if (o.hotel != null) {
            status.put("hotel", "Confirmed");
        }
        if (out != null) {
            status.put("flight", "Ticketed");
        }
        if (o.car != null) {
            status.put("car", "Confirmed");
        }
        b.summary = obj("bookingId", b.id, "hotelName", o.hotel == null ? "" : o.hotel.name,
                "roomName", o.room == null ? "" : o.room.name,
                "flightFromLocation", out == null ? "" : out.segments.get(0).from.code,
                "flightToLocation", out == null ? "" : out.segments.get(out.segments.size() - 1).to.code,
                "fromDate", s.from.toString(), "toDate", s.to.toString(), "status", status);
        bookings.put(b.id, b);
        return b.voucher;
    }

    private String code(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------
    // a member's bookings
    // ------------------------------------------------------------------------------------------

    List<Object> reservations(Member m) {
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (m.memberId.equals(b.memberId)) {
                mine.add(b);
            }
        }
        mine.sort(Comparator.comparing((Booking b) -> b.fromDate).reversed());
        List<Object> list = new ArrayList<>();
        for (Booking b : mine) {
            list.add(b.summary);
        }
        return list;
    }

    Map<String, Object> voucher(Member m, String bookingId) {
        Booking b = null;
        try {
            b = bookings.get(Integer.parseInt(bookingId));
        } catch (NumberFormatException e) {
            // not a booking number
        }
        if (b == null || !m.memberId.equals(b.memberId)) {
            throw fail(404, "ReservationNotFound", "Reservation " + bookingId + " was not found.");
        }
        return b.voucher;
    }

    /** The member's trips that have not started yet. */
    int upcoming(Member m) {
        int n = 0;
        for (Booking b : bookings.values()) {
            if (m.memberId.equals(b.memberId) && !LocalDate.parse(b.fromDate).isBefore(LocalDate.now())) {
                n++;
            }
        }
        return n;
    }

    /** Books the inventory's seed trips for their members, through the same steps as the app. */
    void seed(String base) {
        for (Inventory.SeedBooking seed : inv.seedBookings) {
            Member m = members.byEmail(seed.member);
            Hotel h = inv.hotel(seed.hotel);
            LocalDate from = LocalDate.now().plusDays(seed.daysFromToday);
            Map<String, String> form = new HashMap<>();
            form.put("tripType", seed.tripType);
            form.put("packageType", "h");
            form.put("currency", "USD");
            form.put("fromDate", from.toString());
            form.put("toDate", from.plusDays(seed.nights).toString());
            form.put("search", h.cityRef.label());
            form.put("fromLocation", h.cityRef.label());
            form.put("toLocation", h.cityRef.label());
            form.put("adults", String.valueOf(seed.adults));
            form.put("children", "0");
            form.put("rooms[0][adults]", String.valueOf(seed.adults));
            form.put("rooms[0][children]", "0");
            form.put("rooms[0][roomNumber]", "1");
            Search s = createSearch(form);
            Itinerary it = itinerary((String) createItinerary(m, base).get("id"));
            Map<String, String> add = new HashMap<>();
            add.put("search", s.id);
            add.put("resultId", "H" + h.id + ".R" + seed.room);
            addResult(it.id, add, base);
            Guest lead = new Guest();
            lead.first = m.firstName;
            lead.middle = m.middleName;
            lead.last = m.lastName;
            lead.email = m.email;
            lead.phone = m.phoneHome;
            lead.address1 = m.address1;
            lead.address2 = m.address2;
            lead.city = m.city;
            lead.state = m.state;
            lead.postal = m.postal;
            lead.country = m.country;
            lead.gender = m.gender;
            lead.lead = "isLead";
            List<Guest> guests = new ArrayList<>();
            guests.add(lead);
            for (int i = 1; i < seed.adults; i++) {
                Guest g = new Guest();
                g.first = "Guest";
                g.middle = "";
                g.last = String.valueOf(i + 1);
                g.gender = g.email = g.phone = g.address1 = g.address2 = g.city = g.state = g.postal = g.country = g.lead = "";
                guests.add(g);
            }
            confirm(it, s, decode(s, it.resultId, true), guests, m, "Visa ending 1111", base);
        }
    }

    // ------------------------------------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------------------------------------

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String text(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v.trim();
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    static int number(Map<String, String> f, String key, int dflt) {
        String v = text(f, key);
        if (v.isEmpty()) {
            return dflt;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw fail(400, "InvalidDataType", key + " must be a whole number.");
        }
    }

    private static double decimal(Map<String, String> f, String key) {
        String v = text(f, key);
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw fail(400, "InvalidDataType", key + " must be a number.");
        }
    }

    private static Set<String> list(String csv) {
        Set<String> set = new LinkedHashSet<>();
        for (String v : csv.split(",")) {
            if (!v.trim().isEmpty()) {
                set.add(v.trim());
            }
        }
        return set;
    }

    /** A child's age as sent: "0-1" is the under-two choice. */
    private static int childAge(String value) {
        int age;
        try {
            age = value.equals("0-1") ? 1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw fail(400, "ChildAgesMissing", "A child's age must be a number from 1 to 17.");
        }
        if (age < 1 || age > 17) {
            throw fail(400, "ChildAgesMissing", "Please give each child's age (1 to 17).");
        }
        return age;
    }
}
