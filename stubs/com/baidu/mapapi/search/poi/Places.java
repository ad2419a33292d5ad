// Part of the stand-in for the Baidu Map SDK's place search: the small list of places it searches
// (name, address, city, latitude, longitude; WGS84, approximate).
package com.baidu.mapapi.search.poi;

final class Places {
    /**
     * Baidu's real place search reports locations in its own BD-09 coordinates by default, whereas
     * these rows are WGS84, so a position found here can lie a few hundred metres from the one the
     * SDK would give for the same place.
     */
    static final Object[][] ALL = {
        {"Hong Kong International Airport", "1 Sky Plaza Road, Chek Lap Kok, Lantau Island", "Hong Kong", 22.3080, 113.9185},
        {"Central Station", "Des Voeux Road Central, Central", "Hong Kong", 22.2819, 114.1580},
        {"Admiralty Station", "Queensway, Admiralty", "Hong Kong", 22.2790, 114.1650},
        {"Wan Chai Station", "Hennessy Road, Wan Chai", "Hong Kong", 22.2776, 114.1730},
        {"Causeway Bay", "Hennessy Road, Causeway Bay", "Hong Kong", 22.2803, 114.1838},
        {"Tsim Sha Tsui Station", "Nathan Road, Tsim Sha Tsui, Kowloon", "Hong Kong", 22.2976, 114.1722},
        {"Kowloon Station", "1 Austin Road West, Tsim Sha Tsui, Kowloon", "Hong Kong", 22.3049, 114.1617},
        {"Mong Kok Station", "Nathan Road, Mong Kok, Kowloon", "Hong Kong", 22.3193, 114.1694},
        {"Sha Tin Station", "Sha Tin Centre Street, Sha Tin, New Territories", "Hong Kong", 22.3826, 114.1870},
        {"Tung Chung Station", "Tat Tung Road, Tung Chung, Lantau Island", "Hong Kong", 22.2893, 113.9414},
        {"Hong Kong Disneyland", "Penny's Bay, Lantau Island", "Hong Kong", 22.3130, 114.0413},
        {"Lo Wu Control Point", "Lo Wu, Sheung Shui, New Territories", "Hong Kong", 22.5283, 114.1136},
        {"Lok Ma Chau Control Point", "San Tin, Yuen Long, New Territories", "Hong Kong", 22.5140, 114.0750},
        {"Lok Ma Chau Spur Line Control Point", "Lok Ma Chau, Yuen Long, New Territories", "Hong Kong", 22.5145, 114.0656},
        {"Shenzhen Bay Port", "Dongbin Road, Shekou, Nanshan District", "Shenzhen", 22.5038, 113.9461},
        {"Huanggang Port", "Huanggang Road, Futian District", "Shenzhen", 22.5189, 114.0760},
        {"Futian Port", "Fuqiang Road, Futian District", "Shenzhen", 22.5158, 114.0665},
        {"Futian Railway Station", "Shennan Avenue and Yitian Road, Futian District", "Shenzhen", 22.5375, 114.0553},
        {"Shenzhen Civic Center", "Fuzhong 3rd Road, Futian District", "Shenzhen", 22.5436, 114.0579},
        {"Luohu Port", "Renmin South Road, Luohu District", "Shenzhen", 22.5321, 114.1180},
        {"Shenzhen Railway Station", "Heping Road, Luohu District", "Shenzhen", 22.5330, 114.1170},
        {"Dongmen Pedestrian Street", "Jiefang Road, Luohu District", "Shenzhen", 22.5463, 114.1190},
        {"Shenzhen North Railway Station", "Zhiyuan Middle Road, Longhua District", "Shenzhen", 22.6096, 114.0291},
        {"Shekou Cruise Center", "Wanghai Road, Shekou, Nanshan District", "Shenzhen", 22.4811, 113.9124},
        {"Window of the World", "Shennan Avenue, Nanshan District", "Shenzhen", 22.5363, 113.9734},
        {"Coastal City", "Wenxin 5th Road, Nanshan District", "Shenzhen", 22.5172, 113.9360},
        {"Nanshan Science and Technology Park", "Keyuan Road, Nanshan District", "Shenzhen", 22.5410, 113.9490},
        {"Shenzhen Bao'an International Airport", "Airport Road, Bao'an District", "Shenzhen", 22.6393, 113.8107},
    };

    private Places() {
    }
}
