/*
 * Holds one record of a viewed hotel as plain strings: one private field per value, each with a
 * getter and a setter and no other logic. A new instance has every field null. Nothing is parsed,
 * checked or defaulted, so any caller that needs a number or a date must convert the text and
 * handle null itself. Setters store the reference they are given, and fields can be set in any
 * order.
 */
package com.dralatia;

/**
 * One recently viewed hotel, as stored in BookitDatabase's RecentlyHotel table. Every value is
 * kept as text. The accessor names follow the table's users, spellings included.
 */
public class RecentlyViewPojo {

    /**
     * Text in whatever form the caller sets; no date format is imposed or checked.
     */
    private String date;
    private String airport;
    private String areas;
    private String booking;
    private String checkIn;
    private String checkOut;
    private String city;
    private String code;
    private String country;
    /**
     * Used under this spelling by the getter and setter, which callers must match.
     */
    private String decsription;
    /**
     * hotelId, searchId and resultId are separate values; none is derived from another here.
     */
    private String hotelId;
    private String searchId;
    private String image;
    private String inclusiveDetail;
    /**
     * Coordinates stay text; an unset one is null, not 0.
     */
    private String latitude;
    private String longitude;
    private String market;
    private String mystery;
    private String name;
    /**
     * Rating and the two review values are text; callers parse them before comparing or summing.
     */
    private String rating;
    private String reviewAmount;
    private String reviewRating;
    private String snipe;
    private String state;
    private String url;
    private String vender;
    private String resultId;
    /**
     * Kept apart from market, and areaname apart from areas; the class never fills one from the
     * other.
     */
    private String marketname;
    private String areaname;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAirport() {
        return airport;
    }

    public void setAirport(String airport) {
        this.airport = airport;
    }

    public String getAreas() {
        return areas;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    public String getBooking() {
        return booking;
    }

    public void setBooking(String booking) {
        this.booking = booking;
    }

    public String getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(String checkIn) {
        this.checkIn = checkIn;
    }

    public String getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(String checkOut) {
        this.checkOut = checkOut;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDecsription() {
        return decsription;
    }

    public void setDecsription(String decsription) {
        this.decsription = decsription;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getInclusiveDetail() {
        return inclusiveDetail;
    }

    public void setInclusiveDetail(String inclusiveDetail) {
        this.inclusiveDetail = inclusiveDetail;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Any text is accepted; nothing checks that it is a number in range.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getMystery() {
        return mystery;
    }

    public void setMystery(String mystery) {
        this.mystery = mystery;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReviewAmount() {
        return reviewAmount;
    }

    public void setReviewAmount(String reviewAmount) {
        this.reviewAmount = reviewAmount;
    }

    public String getReviewRating() {
        return reviewRating;
    }

    public void setReviewRating(String reviewRating) {
        this.reviewRating = reviewRating;
    }

    public String getSnipe() {
        return snipe;
    }

    public void setSnipe(String snipe) {
        this.snipe = snipe;
    }

    /**
     * Returns the stored string unchanged, or null when setState was never called.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVender() {
        return vender;
    }

    public void setVender(String vender) {
        this.vender = vender;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public String getMarketname() {
        return marketname;
    }

    public void setMarketname(String marketname) {
        this.marketname = marketname;
    }

    public String getAreaname() {
        return areaname;
    }

    /**
     * Like every setter here, null and "" are stored as given.
     */
    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }
}
