# Levels 41 to 50: each starts with "level NUMBER SECONDS" (0 seconds: no time limit),
# then a line for each row of 11 bricks: . none, 1 to 3 hits to break, b one hit and a bonus.
level 41 170
.1121.1211.
31b1.1131.1
level 42 172
1121.1211.1
1b1.1131.13
11.11b1.111
level 43 0
121.1211.1b
b1.1131.131
1.11b1.1111
.b121.21b1.
level 44 176
21.1211.1b1
1.1131.1311
.11b1.1111.
b121.21b1.1
113.b131.31
level 45 178
1.1211.1b12
.1131.1311.
level 46 0
.1211.1b12.
1131.1311.1
1b1.1111.11
level 47 182
1211.1b12.1
131.1311.1b
b1.1111.111
1.21b1.1121
level 48 184
211.1b12.12
31.1311.1b1
1.1111.1111
.21b1.1121.
b131.31b1.1
level 49 0
11.1b12.121
1.1311.1b13
level 50 188
1.1b12.121b
.1311.1b13.
1111.1111.1
