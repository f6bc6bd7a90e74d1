# Levels 31 to 40: each starts with "level NUMBER SECONDS" (0 seconds: no time limit),
# then a line for each row of 11 bricks: . none, 1 to 3 hits to break, b one hit and a bonus.
level 31 0
.b111.11b1.
2112.b121.2
31b.3113.b1
11.111b.111
level 32 152
b111.11b1.1
112.b121.21
1b.3113.b13
1.111b.1111
.1b12.121b.
level 33 154
111.11b1.11
12.b121.21b
level 34 0
11.11b1.111
2.b121.21b1
.3113.b131.
level 35 158
1.11b1.1111
.b121.21b1.
3113.b131.3
11b.1111.b1
level 36 160
.11b1.1111.
b121.21b1.1
113.b131.31
1b.1111.b11
2.121b.2112
level 37 0
11b1.1111.1
121.21b1.11
level 38 164
1b1.1111.11
21.21b1.112
3.b131.31b1
level 39 166
b1.1111.111
1.21b1.1121
.b131.31b1.
1111.b111.1
level 40 0
1.1111.1111
.21b1.1121.
b131.31b1.1
111.b111.11
1b.2112.b12
