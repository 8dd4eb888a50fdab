// Stand-in for the city picker library (com.lljjcoder): its configuration, which has no options here.
package com.lljjcoder.citywheel

class CityConfig private constructor() {
    class Builder {
        fun build() = CityConfig()
    }
}
