{"slots": {"feed-banner": [{"identifier": "harbor-days", "url": "https://data.adplatform.example/ads/harbor-days/index.html"}]}}
