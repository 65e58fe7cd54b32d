// Stand-in for the Baidu map SDK (served only as native AARs): the device position shown on the my-location layer.
package com.baidu.mapapi.map;

public class MyLocationData {
	final double latitude;
	final double longitude;
	final float accuracy;
	final float direction;

	MyLocationData(Builder b) {
		latitude = b.latitude;
		longitude = b.longitude;
		accuracy = b.accuracy;
		direction = b.direction;
	}

	public static class Builder {
		private double latitude;
		private double longitude;
		private float accuracy;
		private float direction;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
