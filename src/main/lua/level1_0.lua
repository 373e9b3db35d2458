-- Folder 1, level 0: 2 electron(s), target zone right.
level{ground = "L_Ground1.png", scale = 1.3, target = {1, 672, 213}, score = {2, 18, 36, 72, 4, 5}, clouds = 2,
	{2, 2.23, 2.01, -1.16, -2.06}, {3, 3.17, 2.79, 0.94, -0.38}}
