/*
 * Lists the web filter categories, each tied to a fixed numeric id that SecureWebManager sends to
 * the SecureWeb category list when it blocks a category. The ids run from 0 to 82 without gaps and
 * follow declaration order, so each id equals the constant's ordinal. Lookup by name goes through
 * EnumUtils and returns an Optional.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.Nullable;

/**
 * The Webfilter categories and their ids.
 */
public enum Category {
    /**
     * Ids are passed to SecureWeb as category indexes, so each must stay unique and keep the value
     * the filtering library uses for that category.
     */
    Uncategorized(0),
    RealEstate(1),
    ComputerAndInternetSecurity(2),
    FinancialServices(3),
    BusinessAndEconomy(4),
    ComputerAndInternetInfo(5),
    Auctions(6),
    Shopping(7),
    CultAndOccult(8),
    Travel(9),
    AbusedDrugs(10),
    AdultAndPornography(11),
    HomeAndGarden(12),
    Military(13),
    SocialNetworking(14),
    DeadSites(15),
    IndividualStockAdviceAndTools(16),
    TrainingAndTools(17),
    Dating(18),
    SexEducation(19),
    Religion(20),
    EntertainmentAndArts(21),
    PersonalSitesAndBlogs(22),
    Legal(23),
    LocalInformation(24),
    StreamingMedia(25),
    JobSearch(26),
    Gambling(27),
    Translation(28),
    ReferenceAndResearch(29),
    SharewareAndFreeware(30),
    PeertoPeer(31),
    Marijuana(32),
    Hacking(33),
    Games(34),
    PhilosophyAndPoliticalAdvocacy(35),
    Weapons(36),
    PaytoSurf(37),
    HuntingAndFishing(38),
    Society(39),
    EducationalInstitutions(40),
    OnlineGreetingCards(41),
    Sports(42),
    SwimsuitsAndIntimateApparel(43),
    Questionable(44),
    Kids(45),
    AbortionProChoice(46),
    PersonalStorage(47),
    AbortionProLife(48),
    KeyloggersAndMonitoring(49),
    SearchEngines(50),
    InternetPortals(51),
    WebAdvertisements(52),
    IMClient(53),
    InternetTelephonyClient(54),
    WebBasedEmail(55),
    MalwareSites(56),
    PhishingAndOtherFrauds(57),
    ProxyAvoidanceAndAnonymizers(58),
    SpywareAndAdware(59),
    Music(60),
    Government(61),
    Nudity(62),
    NewsAndMedia(63),
    ComputerNews(64),
    ContentDeliveryNetworks(65),
    InternetCommunications(66),
    BotNets(67),
    Abortion(68),
    HealthAndMedicine(69),
    ConfirmedSPAMSources(70),
    SPAMURLs(71),
    UnconfirmedSPAMSources(72),
    OpenHTTPProxies(73),
    DynamicallyGeneratedContent(74),
    ParkedDomains(75),
    AlcoholAndTobacco(76),
    PrivateIPAddresses(77),
    ImageAndVideoSearch(78),
    FashionAndBeauty(79),
    RecreationAndHobbies(80),
    MotorVehicles(81),
    /**
     * Highest id; SecureWebAdapter.wipeBlockCategories clears the list by index from 0 up to the
     * list size, which covers these ids only if the library list holds at least 83 entries.
     */
    WebHosting(82);

    /**
     * Category id sent to SecureWeb, kept separate from the ordinal so reordering the constants
     * does not change it.
     */
    private final int id;

    Category(final int id) {
        this.id = id;
    }

    /**
     * Looks up category for a given name.
     *
     * @param name category name
     * @return {@link Optional} category, will be absent if no category found for a given name
     */
    public static Optional<Category> forName(@Nullable final String name) {
        // Accepts a null name; the Javadoc states the result is absent when no category has that
        // name.
        return EnumUtils.forName(Category.class, name);
    }

    /**
     * SecureWebManager.configureCategories passes this value to
     * SecureWebAdapter.addCategoryToBlockCategoryList.
     */
    public int getId() {
        return id;
    }

}
